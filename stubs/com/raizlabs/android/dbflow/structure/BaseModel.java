// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** A table row; every write goes to the ModelAdapter registered for the model's class. */
public class BaseModel {
  @SuppressWarnings("unchecked")
  private ModelAdapter<BaseModel> adapter() {
    return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
  }

  public boolean save() {
    return adapter().save(this);
  }

  public boolean save(DatabaseWrapper wrapper) {
    return adapter().save(this, wrapper);
  }

  public long insert() {
    return adapter().insert(this);
  }

  public long insert(DatabaseWrapper wrapper) {
    return adapter().insert(this, wrapper);
  }

  public boolean update() {
    return adapter().update(this);
  }

  public boolean update(DatabaseWrapper wrapper) {
    return adapter().update(this, wrapper);
  }

  public boolean delete() {
    return adapter().delete(this);
  }

  public boolean delete(DatabaseWrapper wrapper) {
    return adapter().delete(this, wrapper);
  }
}
