// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.InstanceAdapter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Entry point: init loads the program's database holder, named
 * com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder, which registers the databases and
 * their adapters. Every lookup before init throws IllegalStateException.
 */
public final class FlowManager {
  static final String HOLDER_CLASS = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";

  private static Context context;
  private static DatabaseHolder holder;

  private FlowManager() {
  }

  public static synchronized void init(FlowConfig config) {
    context = config.getContext();
    if (holder == null) {
      try {
        holder = (DatabaseHolder) Class.forName(HOLDER_CLASS).getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot load the database holder " + HOLDER_CLASS, e);
      }
    }
  }

  /** Closes every database and forgets the holder; the next init starts afresh. */
  public static synchronized void destroy() {
    if (holder != null) {
      for (DatabaseDefinition definition : holder.getDatabaseDefinitions()) {
        definition.destroy();
      }
    }
    holder = null;
  }

  public static synchronized Context getContext() {
    if (context == null) {
      throw new IllegalStateException("FlowManager.init has not been called");
    }
    return context;
  }

  private static synchronized DatabaseHolder holder() {
    if (holder == null) {
      throw new IllegalStateException("FlowManager.init has not been called");
    }
    return holder;
  }

  public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
    DatabaseDefinition definition = holder().getDatabase(databaseClass);
    if (definition == null) {
      // Throws IllegalStateException here, where DBFlow throws its InvalidDBConfiguration.
      throw new IllegalStateException("No database registered for " + databaseClass.getName());
    }
    return definition;
  }

  public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
    DatabaseDefinition definition = holder().getDatabaseForTable(table);
    if (definition == null) {
      // Throws IllegalStateException here, where DBFlow throws its InvalidDBConfiguration.
      throw new IllegalStateException("No database holds the table " + table.getName());
    }
    return definition;
  }

  public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
    return getDatabaseForTable(table).getWritableDatabase();
  }

  /** The ModelAdapter or QueryModelAdapter registered for the class. */
  public static InstanceAdapter getInstanceAdapter(Class<?> modelClass) {
    DatabaseDefinition definition = getDatabaseForTable(modelClass);
    InstanceAdapter adapter = definition.getModelAdapterForTable(modelClass);
    if (adapter == null) {
      adapter = definition.getQueryModelAdapterForQueryClass(modelClass);
    }
    if (adapter == null) {
      throw new IllegalStateException("No adapter registered for " + modelClass.getName());
    }
    return adapter;
  }

  @SuppressWarnings("unchecked")
  public static <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
    ModelAdapter<T> adapter = (ModelAdapter<T>) getDatabaseForTable(modelClass).getModelAdapterForTable(modelClass);
    if (adapter == null) {
      throw new IllegalStateException("No model adapter registered for " + modelClass.getName());
    }
    return adapter;
  }

  /** The backquoted table name of a model class. */
  public static String getTableName(Class<?> table) {
    return getModelAdapter(table).getTableName();
  }
}
