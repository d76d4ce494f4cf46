// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

/** Adapter of a read-only query model (a view row); it has no table of its own. */
public abstract class QueryModelAdapter<T> extends InstanceAdapter<T> {
  public QueryModelAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }
}
