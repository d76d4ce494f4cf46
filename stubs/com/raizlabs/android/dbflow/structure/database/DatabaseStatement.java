// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteStatement;

/** A compiled statement; bind positions are 1-based. */
public class DatabaseStatement {
  private final SQLiteStatement statement;

  public DatabaseStatement(SQLiteStatement statement) {
    this.statement = statement;
  }

  public void bindStringOrNull(int index, String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  public void bindNumberOrNull(int index, Number value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      bindNumber(index, value);
    }
  }

  public void bindDoubleOrNull(int index, Double value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindDouble(index, value);
    }
  }

  public void bindNumber(int index, Number value) {
    if (value instanceof Double || value instanceof Float) {
      statement.bindDouble(index, value.doubleValue());
    } else {
      statement.bindLong(index, value.longValue());
    }
  }

  public void bindLong(int index, long value) {
    statement.bindLong(index, value);
  }

  public void bindNull(int index) {
    statement.bindNull(index);
  }

  public long executeInsert() {
    return statement.executeInsert();
  }

  public long executeUpdateDelete() {
    return statement.executeUpdateDelete();
  }

  public void close() {
    statement.close();
  }
}
