// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;
import java.util.List;

/** WHERE conditions (joined by AND), ORDER BY and LIMIT after a From or Set. */
public class Where<T> extends BaseModelQueriable<T> {
  private final BaseModelQueriable<T> prefix;
  private final OperatorGroup conditions = OperatorGroup.nonGroupingClause();
  private final List<String> orderBy = new ArrayList<>();
  private int limit = -1;

  Where(BaseModelQueriable<T> prefix) {
    super(prefix.table);
    this.prefix = prefix;
  }

  Where<T> andAll(SQLOperator... conditions) {
    this.conditions.andAll(conditions);
    return this;
  }

  public Where<T> and(SQLOperator condition) {
    conditions.and(condition);
    return this;
  }

  public Where<T> orderBy(IProperty property, boolean ascending) {
    orderBy.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
    return this;
  }

  public Where<T> limit(int count) {
    limit = count;
    return this;
  }

  @Override
  boolean isCountQuery() {
    return prefix.isCountQuery();
  }

  @Override
  boolean isSelect() {
    return prefix.isSelect();
  }

  @Override
  void appendQuery(StringBuilder query, List<Object> args) {
    prefix.appendQuery(query, args);
    if (conditions.size() > 0) {
      query.append(" WHERE ");
      conditions.appendConditionToQuery(query, args);
    }
    if (!orderBy.isEmpty()) {
      query.append(" ORDER BY ");
      for (int i = 0; i < orderBy.size(); i++) {
        query.append(i > 0 ? "," : "").append(orderBy.get(i));
      }
    }
    if (limit >= 0) {
      query.append(" LIMIT ").append(limit);
    }
  }
}
