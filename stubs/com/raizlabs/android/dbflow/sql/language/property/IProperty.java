// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.language.property;

/** A column (or column list like T.*) as it is written in SQL. */
public interface IProperty {
  String getQuery();
}
