// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.InstanceAdapter;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/** Turns the first row of a cursor into a model, or null when there is no row. */
public class SingleModelLoader<T> {
  private final Class<T> modelClass;

  public SingleModelLoader(Class<T> modelClass) {
    this.modelClass = modelClass;
  }

  public Class<T> getModelClass() {
    return modelClass;
  }

  public T load(FlowCursor cursor) {
    return cursor.moveToFirst() ? convertRow(cursor) : null;
  }

  /** Makes a new instance and fills it from the cursor's current row. */
  @SuppressWarnings("unchecked")
  protected T convertRow(FlowCursor cursor) {
    InstanceAdapter<T> adapter = (InstanceAdapter<T>) FlowManager.getInstanceAdapter(modelClass);
    T model = adapter.newInstance();
    adapter.loadFromCursor(cursor, model);
    return model;
  }
}
