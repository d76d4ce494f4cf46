// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/** Conditions joined by AND; a clause() of several conditions is put in parentheses. */
public class OperatorGroup implements SQLOperator {
  private final List<SQLOperator> conditions = new ArrayList<>();
  private final boolean parenthesis;

  private OperatorGroup(boolean parenthesis) {
    this.parenthesis = parenthesis;
  }

  public static OperatorGroup clause() {
    return new OperatorGroup(true);
  }

  static OperatorGroup nonGroupingClause() {
    return new OperatorGroup(false);
  }

  public OperatorGroup and(SQLOperator condition) {
    conditions.add(condition);
    return this;
  }

  OperatorGroup andAll(SQLOperator... conditions) {
    for (SQLOperator condition : conditions) {
      and(condition);
    }
    return this;
  }

  int size() {
    return conditions.size();
  }

  @Override
  public void appendConditionToQuery(StringBuilder query, List<Object> args) {
    boolean wrap = parenthesis && conditions.size() > 1;
    if (wrap) {
      query.append('(');
    }
    for (int i = 0; i < conditions.size(); i++) {
      if (i > 0) {
        query.append(" AND ");
      }
      conditions.get(i).appendConditionToQuery(query, args);
    }
    if (wrap) {
      query.append(')');
    }
  }
}
