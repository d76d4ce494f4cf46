// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

/** One SQLite connection handle; transactions begun on it nest. */
public class DatabaseWrapper {
  private final SQLiteDatabase database;

  public DatabaseWrapper(SQLiteDatabase database) {
    this.database = database;
  }

  public SQLiteDatabase getDatabase() {
    return database;
  }

  public void execSQL(String query) {
    database.execSQL(query);
  }

  public void execSQL(String query, Object[] args) {
    database.execSQL(query, args);
  }

  public void beginTransaction() {
    database.beginTransaction();
  }

  public void setTransactionSuccessful() {
    database.setTransactionSuccessful();
  }

  public void endTransaction() {
    database.endTransaction();
  }

  /** Runs a query with its arguments bound by type (Long, Double, String, byte[]). */
  public Cursor rawQuery(String query, final Object[] args) {
    return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
      @Override
      public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery sqliteQuery) {
        for (int i = 0; args != null && i < args.length; i++) {
          Object arg = args[i];
          if (arg == null) {
            sqliteQuery.bindNull(i + 1);
          } else if (arg instanceof Double || arg instanceof Float) {
            sqliteQuery.bindDouble(i + 1, ((Number) arg).doubleValue());
          } else if (arg instanceof Number) {
            sqliteQuery.bindLong(i + 1, ((Number) arg).longValue());
          } else if (arg instanceof byte[]) {
            sqliteQuery.bindBlob(i + 1, (byte[]) arg);
          } else {
            sqliteQuery.bindString(i + 1, arg.toString());
          }
        }
        return new SQLiteCursor(driver, editTable, sqliteQuery);
      }
    }, query, null, null);
  }

  public DatabaseStatement compileStatement(String query) {
    return new DatabaseStatement(database.compileStatement(query));
  }
}
