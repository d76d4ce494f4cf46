// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Loads rows through the adapter's model cache, keyed by getCachingColumnValueFromCursor. A cached
 * instance is reused and only its relationships are reloaded (reloadRelationships); a new one is
 * loaded and cached. Rows of a partial projection (fewer columns than the table) bypass the
 * cache, so a partly filled model is never shared.
 */
public class SingleKeyCacheableModelLoader<T> extends SingleModelLoader<T> {
  public SingleKeyCacheableModelLoader(Class<T> modelClass) {
    super(modelClass);
  }

  @Override
  protected T convertRow(FlowCursor cursor) {
    ModelAdapter<T> adapter = FlowManager.getModelAdapter(getModelClass());
    // DBFlow's loader has no column count check; it caches or reuses the model for every row it
    // reads.
    if (cursor.getColumnCount() < adapter.getAllColumnProperties().length) {
      return super.convertRow(cursor);
    }
    Object id = adapter.getCachingColumnValueFromCursor(cursor);
    T cached = adapter.getModelCache().get(id);
    if (cached != null) {
      adapter.reloadRelationships(cached, cursor);
      return cached;
    }
    T model = adapter.newInstance();
    adapter.loadFromCursor(cursor, model);
    adapter.getModelCache().addModel(id, model);
    return model;
  }
}
