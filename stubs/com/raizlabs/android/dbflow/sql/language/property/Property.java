// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Operator;

import java.util.Collection;

/**
 * A column of a model's table. The table name is looked up only when SQL is built, because the
 * adapters create their properties before FlowManager knows the tables.
 */
public class Property<T> implements IProperty {
  protected final Class<?> table;
  protected final NameAlias nameAlias;
  protected final boolean withTable;

  public Property(Class<?> table, String columnName) {
    this(table, NameAlias.of(columnName), false);
  }

  public Property(Class<?> table, NameAlias nameAlias) {
    this(table, nameAlias, false);
  }

  protected Property(Class<?> table, NameAlias nameAlias, boolean withTable) {
    this.table = table;
    this.nameAlias = nameAlias;
    this.withTable = withTable;
  }

  /** Every column of the table: renders as `Table`.* */
  public static Property<String> allProperty(Class<?> table) {
    return new Property<>(table, NameAlias.rawBuilder("*").build(), true);
  }

  /** The same column qualified by its table name. */
  public Property<T> withTable() {
    return new Property<>(table, nameAlias, true);
  }

  @Override
  public String getQuery() {
    return withTable ? FlowManager.getTableName(table) + "." + nameAlias.getQuery() : nameAlias.getQuery();
  }

  /** The value as stored; properties with a type converter convert it. */
  public Object toDatabaseValue(Object value) {
    return value;
  }

  public Operator<T> eq(T value) {
    return Operator.op(this, "=", value);
  }

  public Operator<T> eq(IProperty property) {
    return Operator.op(this, "=", property);
  }

  public Operator<T> is(T value) {
    return Operator.op(this, "=", value);
  }

  public Operator<T> greaterThan(T value) {
    return Operator.op(this, ">", value);
  }

  public Operator<T> in(Collection<? extends T> values) {
    return Operator.in(this, values);
  }
}
