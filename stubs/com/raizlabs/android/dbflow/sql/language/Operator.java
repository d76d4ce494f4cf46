// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * column op value. Values pass through the column's type converter and are bound as
 * parameters; a null value is written as NULL (so "=NULL" matches nothing) and a property as its
 * column. IN with an empty list matches nothing.
 */
public class Operator<T> implements SQLOperator {
  private final Property<?> column;
  private final String operation;
  private final Object value;
  private final Collection<?> values;

  Operator(Property<?> column, String operation, Object value, Collection<?> values) {
    this.column = column;
    this.operation = operation;
    this.value = value;
    this.values = values;
  }

  public static <T> Operator<T> op(Property<?> column, String operation, Object value) {
    return new Operator<>(column, operation, value, null);
  }

  public static <T> Operator<T> in(Property<?> column, Collection<?> values) {
    return new Operator<>(column, " IN ", null, new ArrayList<>(values));
  }

  @Override
  public void appendConditionToQuery(StringBuilder query, List<Object> args) {
    query.append(column.getQuery()).append(operation);
    if (values == null) {
      appendValue(query, args, value instanceof IProperty ? value : column.toDatabaseValue(value));
      return;
    }
    query.append('(');
    boolean first = true;
    for (Object item : values) {
      if (!first) {
        query.append(',');
      }
      first = false;
      appendValue(query, args, column.toDatabaseValue(item));
    }
    query.append(')');
  }

  static void appendValue(StringBuilder query, List<Object> args, Object dbValue) {
    if (dbValue == null) {
      query.append("NULL");
    } else if (dbValue instanceof IProperty) {
      query.append(((IProperty) dbValue).getQuery());
    } else {
      // DBFlow writes an escaped literal into the SQL text here; this stub writes a ? and adds the
      // value to args.
      query.append('?');
      args.add(toBindValue(dbValue));
    }
  }

  static Object toBindValue(Object value) {
    if (value instanceof Boolean) {
      return ((Boolean) value) ? 1L : 0L;
    } else if (value instanceof Date) {
      return ((Date) value).getTime();
    } else if (value instanceof Enum) {
      return ((Enum<?>) value).name();
    } else if (value instanceof Number || value instanceof String || value instanceof byte[]) {
      return value;
    }
    return String.valueOf(value);
  }
}
