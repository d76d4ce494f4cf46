// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Writes one model's own row through its adapter's statements. It does not call the adapter's
 * save/insert/update/delete, so child rows an adapter writes in its overrides are not touched.
 */
public class ModelSaver<T> {
  private final ModelAdapter<T> adapter;

  public ModelSaver(ModelAdapter<T> adapter) {
    this.adapter = adapter;
  }

  public ModelAdapter<T> getModelAdapter() {
    return adapter;
  }

  private DatabaseWrapper database() {
    return adapter.getDatabaseDefinition().getWritableDatabase();
  }

  public boolean save(T model) {
    return save(model, database());
  }

  /**
   * Unlike DBFlow, no model change notification follows a successful save, insert, update or
   * delete.
   */
  public boolean save(T model, DatabaseWrapper wrapper) {
    adapter.saveForeignKeys(model, wrapper);
    if (adapter.exists(model, wrapper) && updateRow(model, wrapper)) {
      return true;
    }
    return insertRow(model, wrapper) > -1;
  }

  public long insert(T model) {
    return insert(model, database());
  }

  public long insert(T model, DatabaseWrapper wrapper) {
    adapter.saveForeignKeys(model, wrapper);
    return insertRow(model, wrapper);
  }

  public boolean update(T model) {
    return update(model, database());
  }

  public boolean update(T model, DatabaseWrapper wrapper) {
    adapter.saveForeignKeys(model, wrapper);
    return updateRow(model, wrapper);
  }

  public boolean delete(T model) {
    return delete(model, database());
  }

  /**
   * Unlike DBFlow, this does not delete foreign keys first or reset the auto-increment id to 0.
   */
  public boolean delete(T model, DatabaseWrapper wrapper) {
    DatabaseStatement statement = wrapper.compileStatement(adapter.getDeleteStatementQuery());
    try {
      adapter.bindToDeleteStatement(statement, model);
      return statement.executeUpdateDelete() != 0;
    } finally {
      statement.close();
    }
  }

  private long insertRow(T model, DatabaseWrapper wrapper) {
    DatabaseStatement statement = wrapper.compileStatement(adapter.getInsertStatementQuery());
    try {
      adapter.bindToInsertStatement(statement, model, 0);
      long id = statement.executeInsert();
      if (id > -1) {
        adapter.updateAutoIncrement(model, id);
      }
      return id;
    } finally {
      statement.close();
    }
  }

  private boolean updateRow(T model, DatabaseWrapper wrapper) {
    DatabaseStatement statement = wrapper.compileStatement(adapter.getUpdateStatementQuery());
    try {
      adapter.bindToUpdateStatement(statement, model);
      return statement.executeUpdateDelete() != 0;
    } finally {
      statement.close();
    }
  }
}
