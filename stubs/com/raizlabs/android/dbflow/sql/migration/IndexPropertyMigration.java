// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.sql.language.property.IndexProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** Creates the index its subclass names, if it does not exist yet. */
@SuppressWarnings("rawtypes")
public abstract class IndexPropertyMigration extends BaseMigration {
  public abstract IndexProperty getIndexProperty();

  @Override
  public void migrate(DatabaseWrapper database) {
    // Always creates; DBFlow's version can drop instead, via shouldCreate().
    getIndexProperty().createIfNotExists(database);
  }
}
