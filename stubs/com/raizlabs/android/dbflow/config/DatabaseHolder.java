// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the type converters and database definitions of the program. The program's holder
 * (com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder) registers its converters first,
 * then its databases.
 */
public abstract class DatabaseHolder {
  protected final Map<Class<?>, TypeConverter> typeConverters = new HashMap<>();
  private final Map<Class<?>, DatabaseDefinition> databaseByClass = new LinkedHashMap<>();
  private final Map<Class<?>, DatabaseDefinition> databaseByTable = new HashMap<>();

  public TypeConverter getTypeConverterForClass(Class<?> clazz) {
    return typeConverters.get(clazz);
  }

  protected void putTypeConverter(Class<?> clazz, TypeConverter converter) {
    typeConverters.put(clazz, converter);
  }

  public void putDatabaseForTable(Class<?> table, DatabaseDefinition definition) {
    databaseByTable.put(table, definition);
  }

  protected void addDatabaseDefinition(DatabaseDefinition definition) {
    databaseByClass.put(definition.getAssociatedDatabaseClassFile(), definition);
  }

  public DatabaseDefinition getDatabase(Class<?> databaseClass) {
    return databaseByClass.get(databaseClass);
  }

  public DatabaseDefinition getDatabaseForTable(Class<?> table) {
    return databaseByTable.get(table);
  }

  public Collection<DatabaseDefinition> getDatabaseDefinitions() {
    return databaseByClass.values();
  }
}
