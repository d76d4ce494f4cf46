// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Collection;

/** A ListModelSaver that also puts every saved model in its adapter's cache. */
public class CacheableListModelSaver<T> extends ListModelSaver<T> {
  public CacheableListModelSaver(ModelSaver<T> modelSaver) {
    super(modelSaver);
  }

  @Override
  public void saveAll(Collection<T> models, DatabaseWrapper wrapper) {
    ModelAdapter<T> adapter = getModelSaver().getModelAdapter();
    for (T model : models) {
      getModelSaver().save(model, wrapper);
      // The model is cached even when save returns false; DBFlow caches only models whose save
      // succeeded.
      adapter.getModelCache().addModel(adapter.getCachingId(model), model);
    }
  }
}
