// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Collection;

/** Saves many models, one by one, on one connection. */
public class ListModelSaver<T> {
  private final ModelSaver<T> modelSaver;

  public ListModelSaver(ModelSaver<T> modelSaver) {
    this.modelSaver = modelSaver;
  }

  public ModelSaver<T> getModelSaver() {
    return modelSaver;
  }

  public void saveAll(Collection<T> models, DatabaseWrapper wrapper) {
    for (T model : models) {
      // Each save compiles its own statements; DBFlow compiles insert and update once per list.
      modelSaver.save(model, wrapper);
    }
  }
}
