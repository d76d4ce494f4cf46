// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;
import java.util.List;

/** The FROM part of a SELECT or DELETE, with its joins. */
public class From<T> extends BaseModelQueriable<T> {
  private final Select select;
  private final List<Join<?, T>> joins = new ArrayList<>();

  From(Select select, Class<T> table) {
    super(table);
    this.select = select;
  }

  /**
   * The Delete argument is dropped here, unlike DBFlow's From, which keeps its query base; in this
   * stub a null select alone makes appendQuery write DELETE.
   */
  From(Delete delete, Class<T> table) {
    super(table);
    this.select = null;
  }

  public <J> Join<J, T> leftOuterJoin(Class<J> joinTable) {
    Join<J, T> join = new Join<>(this, "LEFT OUTER JOIN", joinTable);
    joins.add(join);
    return join;
  }

  public <J> Join<J, T> innerJoin(Class<J> joinTable) {
    Join<J, T> join = new Join<>(this, "INNER JOIN", joinTable);
    joins.add(join);
    return join;
  }

  public Where<T> where(SQLOperator... conditions) {
    return new Where<>(this).andAll(conditions);
  }

  public Where<T> orderBy(IProperty property, boolean ascending) {
    return where().orderBy(property, ascending);
  }

  public Where<T> limit(int count) {
    return where().limit(count);
  }

  @Override
  boolean isCountQuery() {
    return select != null && select.isCount();
  }

  @Override
  boolean isSelect() {
    return select != null;
  }

  @Override
  void appendQuery(StringBuilder query, List<Object> args) {
    if (select != null) {
      select.appendHead(query, args);
    } else {
      query.append("DELETE");
    }
    query.append(" FROM ").append(FlowManager.getTableName(table));
    for (Join<?, T> join : joins) {
      join.appendJoin(query, args);
    }
  }
}
