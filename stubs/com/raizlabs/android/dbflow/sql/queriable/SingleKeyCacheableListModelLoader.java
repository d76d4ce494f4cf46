// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.queriable;

/** ListModelLoader whose rows go through the model cache, as in SingleKeyCacheableModelLoader. */
public class SingleKeyCacheableListModelLoader<T> extends ListModelLoader<T> {
  public SingleKeyCacheableListModelLoader(Class<T> modelClass) {
    super(new SingleKeyCacheableModelLoader<>(modelClass));
  }
}
