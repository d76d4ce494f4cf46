// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.converter;

/** Stores true as 1 and false as 0; any non-zero reads back as true; null stays null. */
public class BooleanConverter extends TypeConverter<Integer, Boolean> {
  public BooleanConverter() {
  }

  @Override
  public Integer getDBValue(Boolean model) {
    return model == null ? null : (model ? 1 : 0);
  }

  @Override
  public Boolean getModelValue(Integer data) {
    // A stored 2 reads true here; DBFlow's converter reads only 1 as true.
    return data == null ? null : data != 0;
  }
}
