// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.List;

/** SELECT [DISTINCT] columns|* or SELECT COUNT(...). */
public class Select {
  private final IProperty[] properties;
  private final boolean count;
  private boolean distinct;

  Select(boolean count, IProperty... properties) {
    this.count = count;
    this.properties = properties;
  }

  public Select distinct() {
    distinct = true;
    return this;
  }

  public <T> From<T> from(Class<T> table) {
    return new From<>(this, table);
  }

  boolean isCount() {
    return count;
  }

  void appendHead(StringBuilder query, List<Object> args) {
    query.append("SELECT ");
    if (distinct) {
      query.append("DISTINCT ");
    }
    if (count) {
      query.append("COUNT(");
    }
    if (properties.length == 0) {
      query.append('*');
    }
    for (int i = 0; i < properties.length; i++) {
      if (i > 0) {
        query.append(',');
      }
      query.append(properties[i].getQuery());
    }
    if (count) {
      query.append(')');
    }
  }
}
