// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.language.NameAlias;

/** A column whose model value M is stored as DB through a converter fetched when SQL is built. */
public class TypeConvertedProperty<DB, M> extends Property<M> {
  public interface TypeConverterGetter {
    TypeConverter getTypeConverter(Class<?> modelClass);
  }

  private final boolean convertToDB;
  private final TypeConverterGetter getter;

  public TypeConvertedProperty(Class<?> table, String columnName, boolean convertToDB, TypeConverterGetter getter) {
    this(table, NameAlias.of(columnName), false, convertToDB, getter);
  }

  private TypeConvertedProperty(Class<?> table, NameAlias nameAlias, boolean withTable, boolean convertToDB,
      TypeConverterGetter getter) {
    super(table, nameAlias, withTable);
    this.convertToDB = convertToDB;
    this.getter = getter;
  }

  @Override
  public TypeConvertedProperty<DB, M> withTable() {
    return new TypeConvertedProperty<>(table, nameAlias, true, convertToDB, getter);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Object toDatabaseValue(Object value) {
    if (!convertToDB || value == null) {
      return value;
    }
    return getter.getTypeConverter(table).getDBValue(value);
  }
}
