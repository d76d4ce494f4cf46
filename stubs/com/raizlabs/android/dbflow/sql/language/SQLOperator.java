// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/** A condition or assignment; values go to args as bind parameters. */
public interface SQLOperator {
  void appendConditionToQuery(StringBuilder query, List<Object> args);
}
