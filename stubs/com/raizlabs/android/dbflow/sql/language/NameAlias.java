// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

/** A column name, backquoted unless built raw (e.g. "*"). */
public class NameAlias {
  private final String name;
  private final boolean raw;

  private NameAlias(String name, boolean raw) {
    this.name = name;
    this.raw = raw;
  }

  public static NameAlias of(String name) {
    return new NameAlias(name, false);
  }

  public static Builder rawBuilder(String name) {
    return new Builder(name);
  }

  public String getQuery() {
    return raw ? name : QueryBuilder.quoteIfNeeded(name);
  }

  public static class Builder {
    private final String name;

    Builder(String name) {
      this.name = name;
    }

    public NameAlias build() {
      return new NameAlias(name, true);
    }
  }
}
