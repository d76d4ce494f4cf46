// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.queriable.ListModelLoader;
import com.raizlabs.android.dbflow.sql.queriable.SingleModelLoader;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/** Common base of ModelAdapter and QueryModelAdapter: makes and loads instances of T. */
public abstract class InstanceAdapter<T> {
  private final DatabaseDefinition databaseDefinition;
  private SingleModelLoader<T> singleModelLoader;
  private ListModelLoader<T> listModelLoader;

  public InstanceAdapter(DatabaseDefinition databaseDefinition) {
    this.databaseDefinition = databaseDefinition;
  }

  public DatabaseDefinition getDatabaseDefinition() {
    return databaseDefinition;
  }

  public abstract Class<T> getModelClass();

  public abstract T newInstance();

  public abstract void loadFromCursor(FlowCursor cursor, T model);

  public SingleModelLoader<T> createSingleModelLoader() {
    return new SingleModelLoader<>(getModelClass());
  }

  public ListModelLoader<T> createListModelLoader() {
    return new ListModelLoader<>(getModelClass());
  }

  public synchronized SingleModelLoader<T> getSingleModelLoader() {
    if (singleModelLoader == null) {
      singleModelLoader = createSingleModelLoader();
    }
    return singleModelLoader;
  }

  public synchronized ListModelLoader<T> getListModelLoader() {
    if (listModelLoader == null) {
      listModelLoader = createListModelLoader();
    }
    return listModelLoader;
  }
}
