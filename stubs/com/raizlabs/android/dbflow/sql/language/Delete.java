// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.language;

/** DELETE FROM a table. */
public class Delete {
  Delete() {
  }

  public <T> From<T> from(Class<T> table) {
    return new From<>(this, table);
  }
}
