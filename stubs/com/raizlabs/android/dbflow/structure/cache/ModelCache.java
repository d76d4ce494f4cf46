// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.structure.cache;

import java.util.HashMap;
import java.util.Map;

/** Models kept by their caching id, so that loads of one row share one instance. */
public class ModelCache<T> {
  private final Map<Object, T> models = new HashMap<>();

  public synchronized void addModel(Object id, T model) {
    if (id != null) {
      models.put(id, model);
    }
  }

  public synchronized T removeModel(Object id) {
    return id == null ? null : models.remove(id);
  }

  public synchronized T get(Object id) {
    return id == null ? null : models.get(id);
  }

  public synchronized void clear() {
    models.clear();
  }
}
