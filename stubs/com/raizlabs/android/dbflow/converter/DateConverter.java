// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.converter;

import java.util.Date;

/** Stores a Date as its epoch milliseconds; null stays null. */
public class DateConverter extends TypeConverter<Long, Date> {
  public DateConverter() {
  }

  @Override
  public Long getDBValue(Date model) {
    return model == null ? null : model.getTime();
  }

  @Override
  public Date getModelValue(Long data) {
    return data == null ? null : new Date(data);
  }
}
