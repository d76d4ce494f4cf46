// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

/** A Cursor with by-name getters; a missing column (index -1) or NULL gives the default. */
public class FlowCursor extends CursorWrapper {
  public FlowCursor(Cursor cursor) {
    super(cursor);
  }

  public static FlowCursor from(Cursor cursor) {
    return cursor instanceof FlowCursor ? (FlowCursor) cursor : new FlowCursor(cursor);
  }

  private int present(String columnName) {
    int index = getColumnIndex(columnName);
    return index != -1 && !isNull(index) ? index : -1;
  }

  public String getStringOrDefault(String columnName) {
    int index = present(columnName);
    return index == -1 ? null : getString(index);
  }

  public long getLongOrDefault(String columnName) {
    int index = present(columnName);
    return index == -1 ? 0L : getLong(index);
  }

  public Long getLongOrDefault(String columnName, Long defValue) {
    int index = present(columnName);
    return index == -1 ? defValue : Long.valueOf(getLong(index));
  }

  public Integer getIntOrDefault(String columnName, Integer defValue) {
    int index = present(columnName);
    return index == -1 ? defValue : Integer.valueOf(getInt(index));
  }

  public Double getDoubleOrDefault(String columnName, Double defValue) {
    int index = present(columnName);
    return index == -1 ? defValue : Double.valueOf(getDouble(index));
  }
}
