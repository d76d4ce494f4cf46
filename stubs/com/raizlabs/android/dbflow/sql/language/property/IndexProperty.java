// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** A named index over columns of one table. */
public class IndexProperty<T> {
  private final String indexName;
  private final boolean unique;
  private final Class<T> table;
  private final IProperty[] properties;

  public IndexProperty(String indexName, boolean unique, Class<T> table, IProperty... properties) {
    this.indexName = indexName;
    this.unique = unique;
    this.table = table;
    this.properties = properties;
  }

  public void createIfNotExists(DatabaseWrapper wrapper) {
    StringBuilder sql = new StringBuilder("CREATE ");
    if (unique) {
      sql.append("UNIQUE ");
    }
    sql.append("INDEX IF NOT EXISTS ").append(QueryBuilder.quoteIfNeeded(indexName))
        .append(" ON ").append(FlowManager.getTableName(table)).append('(');
    for (int i = 0; i < properties.length; i++) {
      if (i > 0) {
        sql.append(", ");
      }
      sql.append(properties[i].getQuery());
    }
    wrapper.execSQL(sql.append(')').toString());
  }
}
