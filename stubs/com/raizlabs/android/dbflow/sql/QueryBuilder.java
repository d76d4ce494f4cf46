// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {
  private QueryBuilder() {
  }

  /** Wraps a name in backquotes unless it already is quoted. */
  public static String quoteIfNeeded(String name) {
    if (name == null) {
      return null;
    }
    if (name.length() > 1 && name.startsWith("`") && name.endsWith("`")) {
      return name;
    }
    return "`" + name + "`";
  }
}
