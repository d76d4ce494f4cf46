// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.converter;

/** Converts a model value of type M to the database value DB and back. */
public abstract class TypeConverter<DataClass, ModelClass> {
  public abstract DataClass getDBValue(ModelClass model);

  public abstract ModelClass getModelValue(DataClass data);
}
