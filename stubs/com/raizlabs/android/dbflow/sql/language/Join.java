// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

/** A join of J onto the From of T; on(...) gives the From back. */
public class Join<J, T> {
  private final From<T> from;
  private final String type;
  private final Class<J> table;
  private final OperatorGroup on = OperatorGroup.nonGroupingClause();

  Join(From<T> from, String type, Class<J> table) {
    this.from = from;
    this.type = type;
    this.table = table;
  }

  public From<T> on(SQLOperator... conditions) {
    on.andAll(conditions);
    return from;
  }

  void appendJoin(StringBuilder query, List<Object> args) {
    query.append(' ').append(type).append(' ').append(FlowManager.getTableName(table));
    if (on.size() > 0) {
      query.append(" ON ");
      on.appendConditionToQuery(query, args);
    }
  }
}
