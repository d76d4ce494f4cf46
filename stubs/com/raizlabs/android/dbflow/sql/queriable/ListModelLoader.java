// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/** Turns every row of a cursor into a model, in cursor order. */
public class ListModelLoader<T> {
  private final SingleModelLoader<T> rowLoader;

  public ListModelLoader(Class<T> modelClass) {
    this(new SingleModelLoader<>(modelClass));
  }

  ListModelLoader(SingleModelLoader<T> rowLoader) {
    this.rowLoader = rowLoader;
  }

  public List<T> load(FlowCursor cursor) {
    List<T> models = new ArrayList<>();
    while (cursor.moveToNext()) {
      models.add(rowLoader.convertRow(cursor));
    }
    return models;
  }
}
