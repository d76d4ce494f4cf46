// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A batch of models saved (insert or update, row by row) on the given connection. */
public class FastStoreModelTransaction<T> {
  private final ModelAdapter<T> adapter;
  private final List<T> models;

  private FastStoreModelTransaction(Builder<T> builder) {
    this.adapter = builder.adapter;
    this.models = new ArrayList<>(builder.models);
  }

  public static <T> Builder<T> saveBuilder(ModelAdapter<T> adapter) {
    return new Builder<>(adapter);
  }

  public void execute(DatabaseWrapper wrapper) {
    adapter.getListModelSaver().saveAll(models, wrapper);
  }

  public static final class Builder<T> {
    private final ModelAdapter<T> adapter;
    private final List<T> models = new ArrayList<>();

    Builder(ModelAdapter<T> adapter) {
      this.adapter = adapter;
    }

    public Builder<T> add(T model) {
      models.add(model);
      return this;
    }

    public Builder<T> addAll(Collection<? extends T> models) {
      this.models.addAll(models);
      return this;
    }

    public FastStoreModelTransaction<T> build() {
      return new FastStoreModelTransaction<>(this);
    }
  }
}
