// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

/** UPDATE table SET a=?,b=?; where(...) narrows it. */
public class Set<T> extends BaseModelQueriable<T> {
  private final SQLOperator[] assignments;

  Set(Class<T> table, SQLOperator... assignments) {
    super(table);
    this.assignments = assignments;
  }

  public Where<T> where(SQLOperator... conditions) {
    return new Where<>(this).andAll(conditions);
  }

  @Override
  boolean isSelect() {
    return false;
  }

  @Override
  void appendQuery(StringBuilder query, List<Object> args) {
    query.append("UPDATE ").append(FlowManager.getTableName(table)).append(" SET ");
    for (int i = 0; i < assignments.length; i++) {
      if (i > 0) {
        query.append(',');
      }
      assignments[i].appendConditionToQuery(query, args);
    }
  }
}
