// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.InstanceAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The terminals shared by From, Where and Set. Without a wrapper they run on the writable
 * connection of the table's database, so they join any transaction open there.
 */
public abstract class BaseModelQueriable<T> {
  protected final Class<T> table;

  BaseModelQueriable(Class<T> table) {
    this.table = table;
  }

  abstract void appendQuery(StringBuilder query, List<Object> args);

  boolean isCountQuery() {
    return false;
  }

  boolean isSelect() {
    return true;
  }

  /**
   * The args list is thrown away, so every bound value shows as ? in this text; DBFlow's
   * getQuery() writes the values into the SQL itself, so this string cannot be run alone.
   */
  public String getQuery() {
    StringBuilder query = new StringBuilder();
    appendQuery(query, new ArrayList<>());
    return query.toString();
  }

  private DatabaseWrapper database() {
    return FlowManager.getWritableDatabaseForTable(table);
  }

  public FlowCursor query(DatabaseWrapper wrapper) {
    StringBuilder query = new StringBuilder();
    List<Object> args = new ArrayList<>();
    appendQuery(query, args);
    return FlowCursor.from(wrapper.rawQuery(query.toString(), args.toArray()));
  }

  public List<T> queryList() {
    return queryList(database());
  }

  @SuppressWarnings("unchecked")
  public List<T> queryList(DatabaseWrapper wrapper) {
    FlowCursor cursor = query(wrapper);
    try {
      return ((InstanceAdapter<T>) FlowManager.getInstanceAdapter(table)).getListModelLoader().load(cursor);
    } finally {
      cursor.close();
    }
  }

  public T querySingle() {
    return querySingle(database());
  }

  @SuppressWarnings("unchecked")
  public T querySingle(DatabaseWrapper wrapper) {
    FlowCursor cursor = query(wrapper);
    try {
      return ((InstanceAdapter<T>) FlowManager.getInstanceAdapter(table)).getSingleModelLoader().load(cursor);
    } finally {
      cursor.close();
    }
  }

  public void execute() {
    execute(database());
  }

  public void execute(DatabaseWrapper wrapper) {
    StringBuilder query = new StringBuilder();
    List<Object> args = new ArrayList<>();
    appendQuery(query, args);
    if (isSelect()) {
      wrapper.rawQuery(query.toString(), args.toArray()).close();
    } else {
      wrapper.execSQL(query.toString(), args.toArray());
    }
  }

  /** For a COUNT select: whether the count is above 0; otherwise whether any row matches. */
  public boolean hasData(DatabaseWrapper wrapper) {
    FlowCursor cursor = query(wrapper);
    try {
      if (!cursor.moveToFirst()) {
        return false;
      }
      return !isCountQuery() || cursor.getLong(0) > 0;
    } finally {
      cursor.close();
    }
  }
}
