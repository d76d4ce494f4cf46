// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.language;

/** UPDATE a table; set(...) gives its SET list. */
public class Update<T> {
  private final Class<T> table;

  Update(Class<T> table) {
    this.table = table;
  }

  public Set<T> set(SQLOperator... assignments) {
    return new Set<>(table, assignments);
  }
}
