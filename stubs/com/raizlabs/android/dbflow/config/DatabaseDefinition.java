// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.QueryModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One database: its name, version, adapters and migrations. Subclasses register their adapters
 * and migrations in the constructor. All writes and reads go through one writable connection.
 */
public abstract class DatabaseDefinition {
  private final Map<Class<?>, ModelAdapter<?>> modelAdapters = new LinkedHashMap<>();
  private final Map<Class<?>, QueryModelAdapter<?>> queryModelAdapters = new LinkedHashMap<>();
  private final Map<Integer, List<BaseMigration>> migrations = new TreeMap<>();
  private FlowSQLiteOpenHelper helper;
  private DatabaseWrapper writableDatabase;

  /** The class that names this database in FlowManager.getDatabase. */
  public abstract Class<?> getAssociatedDatabaseClassFile();

  public abstract String getDatabaseName();

  public abstract int getDatabaseVersion();

  public String getDatabaseFileName() {
    return getDatabaseName() + ".db";
  }

  protected void addModelAdapter(ModelAdapter<?> adapter, DatabaseHolder holder) {
    holder.putDatabaseForTable(adapter.getModelClass(), this);
    modelAdapters.put(adapter.getModelClass(), adapter);
  }

  protected void addQueryModelAdapter(QueryModelAdapter<?> adapter, DatabaseHolder holder) {
    holder.putDatabaseForTable(adapter.getModelClass(), this);
    queryModelAdapters.put(adapter.getModelClass(), adapter);
  }

  protected void addMigration(int version, BaseMigration migration) {
    List<BaseMigration> list = migrations.get(version);
    if (list == null) {
      list = new ArrayList<>();
      migrations.put(version, list);
    }
    list.add(migration);
  }

  public Collection<ModelAdapter<?>> getModelAdapters() {
    return modelAdapters.values();
  }

  public ModelAdapter<?> getModelAdapterForTable(Class<?> table) {
    return modelAdapters.get(table);
  }

  public QueryModelAdapter<?> getQueryModelAdapterForQueryClass(Class<?> queryModel) {
    return queryModelAdapters.get(queryModel);
  }

  public Map<Integer, List<BaseMigration>> getMigrations() {
    return migrations;
  }

  public synchronized FlowSQLiteOpenHelper getHelper() {
    if (helper == null) {
      helper = new FlowSQLiteOpenHelper(this, FlowManager.getContext());
    }
    return helper;
  }

  public synchronized DatabaseWrapper getWritableDatabase() {
    if (writableDatabase == null || !writableDatabase.getDatabase().isOpen()) {
      writableDatabase = new DatabaseWrapper(getHelper().getWritableDatabase());
    }
    return writableDatabase;
  }

  /** Closes the connection and forgets every cached model. */
  public synchronized void destroy() {
    if (helper != null) {
      helper.close();
    }
    helper = null;
    writableDatabase = null;
    for (ModelAdapter<?> adapter : modelAdapters.values()) {
      adapter.getModelCache().clear();
    }
  }
}
