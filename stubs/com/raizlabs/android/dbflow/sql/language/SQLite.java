// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** Starts the query chains: select, selectCountOf, delete and update. */
public class SQLite {
  private SQLite() {
  }

  /** SELECT the given columns, or * when none are given. */
  public static Select select(IProperty... properties) {
    return new Select(false, properties);
  }

  /** SELECT COUNT(*), or COUNT of the given columns. */
  public static Select selectCountOf(IProperty... properties) {
    return new Select(true, properties);
  }

  public static Delete delete() {
    return new Delete();
  }

  public static <T> From<T> delete(Class<T> table) {
    return new Delete().from(table);
  }

  public static <T> Update<T> update(Class<T> table) {
    return new Update<>(table);
  }
}
