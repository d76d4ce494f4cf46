// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** One schema step, run by the open helper inside its create/upgrade transaction. */
public abstract class BaseMigration {
  public BaseMigration() {
  }

  /**
   * Unlike DBFlow's BaseMigration, there are no onPreMigrate or onPostMigrate hooks.
   */
  public abstract void migrate(DatabaseWrapper database);
}
