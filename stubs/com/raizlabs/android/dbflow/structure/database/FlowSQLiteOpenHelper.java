// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.structure.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.List;
import java.util.Map;

/**
 * Opens the database of a DatabaseDefinition. On create and on upgrade every table is created
 * from its adapter's getCreationQuery (IF NOT EXISTS), then the migrations run: those registered
 * at version 0 on create, and those of versions old+1 to new on upgrade, in version order.
 */
public class FlowSQLiteOpenHelper extends SQLiteOpenHelper {
  private final DatabaseDefinition definition;

  public FlowSQLiteOpenHelper(DatabaseDefinition definition, Context context) {
    super(context, definition.getDatabaseFileName(), null, definition.getDatabaseVersion());
    this.definition = definition;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    DatabaseWrapper wrapper = new DatabaseWrapper(db);
    createTables(wrapper);
    runMigrations(wrapper, -1, 0);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    DatabaseWrapper wrapper = new DatabaseWrapper(db);
    createTables(wrapper);
    runMigrations(wrapper, oldVersion, newVersion);
  }

  private void createTables(DatabaseWrapper wrapper) {
    for (ModelAdapter<?> adapter : definition.getModelAdapters()) {
      wrapper.execSQL(adapter.getCreationQuery());
    }
  }

  private void runMigrations(DatabaseWrapper wrapper, int oldVersion, int newVersion) {
    for (Map.Entry<Integer, List<BaseMigration>> entry : definition.getMigrations().entrySet()) {
      int version = entry.getKey();
      if (version > oldVersion && version <= newVersion) {
        for (BaseMigration migration : entry.getValue()) {
          migration.migrate(wrapper);
        }
      }
    }
  }
}
