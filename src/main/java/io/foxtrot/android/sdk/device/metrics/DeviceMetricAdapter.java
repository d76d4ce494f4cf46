/*
 * Maps DeviceMetric objects to and from the `DeviceMetric` SQLite table for the DBFlow ORM. Static
 * Property constants name the seven columns for queries, and getProperty resolves a column name to
 * its constant. The bind methods copy model fields into insert, update, delete and full
 * statements, or into ContentValues, in a fixed column order that matches the SQL strings returned
 * by the query getters, and readCursor does the reverse for loaded rows. The id column
 * auto-increments: insert statements leave it out, and updateAutoIncrement writes the generated
 * key back into the model. The wasClockSynced Boolean is stored as an integer through a
 * BooleanConverter taken from the database holder.
 */
package io.foxtrot.android.sdk.device.metrics;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class DeviceMetricAdapter extends ModelAdapter<DeviceMetric> {

  /**
   * Type Converters
   */
  private final BooleanConverter booleanConverter;

  /**
   * Property
   */
  public static final Property<Long> ID = new Property<>(DeviceMetric.class, "id");

  public static final Property<String> NAME = new Property<>(DeviceMetric.class, "name");

  public static final Property<String> VALUE = new Property<>(DeviceMetric.class, "value");

  public static final Property<Long> TIMESTAMP = new Property<>(DeviceMetric.class, "timestamp");

  public static final Property<Long> SEQUENCE = new Property<>(DeviceMetric.class, "sequence");

  public static final Property<Integer> INSTALLATION_NONCE = new Property<>(DeviceMetric.class, "installationNonce");

  /**
   * Type converter for Boolean
   */
  public static final TypeConvertedProperty<Integer, Boolean> WAS_CLOCK_SYNCED = new TypeConvertedProperty<>(DeviceMetric.class, "wasClockSynced", true,
                    new TypeConvertedProperty.TypeConverterGetter() {
                        @Override
                        public TypeConverter getTypeConverter(
                            Class<?> modelClass) {
                            DeviceMetricAdapter adapter = (DeviceMetricAdapter) FlowManager
                                    .getInstanceAdapter(modelClass);
                            return adapter.booleanConverter;
                        }
                    });

  /**
   * Listed in the same column order as the creation query and the compiled insert query.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{ID,NAME,VALUE,TIMESTAMP,SEQUENCE,INSTALLATION_NONCE,WAS_CLOCK_SYNCED};

  public DeviceMetricAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The converter comes from the holder's registry for Boolean, and that one instance handles
    // every write and read of wasClockSynced.
    booleanConverter = (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
  }

  @Override
  public final Class<DeviceMetric> getModelClass() {
    return DeviceMetric.class;
  }

  @Override
  public final String getTableName() {
    return "`DeviceMetric`";
  }

  @Override
  public final DeviceMetric newInstance() {
    return createDeviceMetric();
  }

  public final DeviceMetric createDeviceMetric() {
    return new DeviceMetric();
  }

  @Override
  public final Property getProperty(String name) {
    // The case labels are backtick-quoted, so the name is quoted first, and both "name" and
    // "`name`" reach the same case; any unknown name throws.
    String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`id`": {
        return ID;
      }
      case "`name`": {
        return NAME;
      }
      case "`value`": {
        return VALUE;
      }
      case "`timestamp`": {
        return TIMESTAMP;
      }
      case "`sequence`": {
        return SEQUENCE;
      }
      case "`installationNonce`": {
        return INSTALLATION_NONCE;
      }
      case "`wasClockSynced`": {
        return WAS_CLOCK_SYNCED;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(DeviceMetric model, Number id) {
    // Receives the generated row id after an insert and stores it as a long, so the model's id
    // matches the stored key.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(DeviceMetric model) {
    return model.id;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `DeviceMetric`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `value` TEXT, `timestamp` INTEGER, `sequence` INTEGER, `installationNonce` INTEGER, `wasClockSynced` INTEGER)";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DeviceMetric model, int start) {
    // Placeholder positions are offset by start: with start 0 the six values fill indexes 1 to 6
    // of the insert query.
    bindInsertStatement(statement, model, start);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, DeviceMetric model) {
    bindValuesWithId(contentValues, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, DeviceMetric model) {
    bindValues(contentValues, model);
  }

  public final void bindValues(ContentValues contentValues, DeviceMetric model) {
    contentValues.put("`name`", model.name);
    contentValues.put("`value`", model.value);
    contentValues.put("`timestamp`", model.timestamp);
    contentValues.put("`sequence`", model.sequence);
    contentValues.put("`installationNonce`", model.installationNonce);
    // A null Boolean is stored as SQL NULL instead of being passed to the converter.
    contentValues.put("`wasClockSynced`", model.wasClockSynced != null ? booleanConverter.getDBValue(model.wasClockSynced) : null);
  }

  public final void bindValuesWithId(ContentValues contentValues, DeviceMetric model) {
    // Full ContentValues carry the id, while bindToInsertValues uses bindValues alone so that the
    // database assigns the id.
    contentValues.put("`id`", model.id);
    bindValues(contentValues, model);
  }

  public final void bindInsertStatement(DatabaseStatement statement, DeviceMetric model, int start) {
    statement.bindStringOrNull(1 + start, model.name);
    statement.bindStringOrNull(2 + start, model.value);
    statement.bindNumberOrNull(3 + start, model.timestamp);
    statement.bindNumberOrNull(4 + start, model.sequence);
    statement.bindNumberOrNull(5 + start, model.installationNonce);
    statement.bindNumberOrNull(6 + start,model.wasClockSynced != null ? booleanConverter.getDBValue(model.wasClockSynced) : null);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DeviceMetric model) {
    // Binds id at index 1 and passes start 1, so the other six values fill indexes 2 to 7,
    // matching the seven placeholders of the compiled insert query that includes `id`.
    statement.bindNumberOrNull(1 , model.id);
    bindInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, DeviceMetric model) {
    bindUpdateStatement(statement, model);
  }

  public final void bindUpdateStatement(DatabaseStatement statement, DeviceMetric model) {
    // Indexes 1 to 7 fill the SET list, id included, and index 8 binds id again for the WHERE
    // clause, so the row is found by the model's current id.
    statement.bindNumberOrNull(1, model.id);
    statement.bindStringOrNull(2, model.name);
    statement.bindStringOrNull(3, model.value);
    statement.bindNumberOrNull(4, model.timestamp);
    statement.bindNumberOrNull(5, model.sequence);
    statement.bindNumberOrNull(6, model.installationNonce);
    statement.bindNumberOrNull(7,model.wasClockSynced != null ? booleanConverter.getDBValue(model.wasClockSynced) : null);
    statement.bindNumberOrNull(8, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, DeviceMetric model) {
    bindDeleteStatement(statement, model);
  }

  public final void bindDeleteStatement(DatabaseStatement statement, DeviceMetric model) {
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, DeviceMetric model) {
    readCursor(cursor, model);
  }

  public final void readCursor(FlowCursor cursor, DeviceMetric model) {
    // Columns are read by name, with null as the default value for the numeric fields.
    model.id = cursor.getLongOrDefault("id", null);
    model.name = cursor.getStringOrDefault("name");
    model.value = cursor.getStringOrDefault("value");
    model.timestamp = cursor.getLongOrDefault("timestamp", null);
    model.sequence = cursor.getLongOrDefault("sequence", null);
    model.installationNonce = cursor.getIntOrDefault("installationNonce", null);
    // When the column is missing (-1) or holds SQL NULL, null is passed to the converter instead
    // of an int being read.
    int index_wasClockSynced = cursor.getColumnIndex("wasClockSynced");
    if (index_wasClockSynced != -1 && !cursor.isNull(index_wasClockSynced)) {
      model.wasClockSynced = booleanConverter.getModelValue(cursor.getInt(index_wasClockSynced));
    } else {
      model.wasClockSynced = booleanConverter.getModelValue(null);
    }
  }

  @Override
  public boolean exists(DeviceMetric model, DatabaseWrapper wrapper) {
    // The id test fails only for a non-null id of zero or less; the model then counts as absent
    // without a query. Otherwise a count query on the primary key clause decides.
    return ((model.id != null && model.id > 0) || model.id == null) && SQLite.selectCountOf()
            .from(DeviceMetric.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * Builds a clause with the single condition that id equals the model's id;
   * getPrimaryConditionClause and exists both use it.
   */
  public final OperatorGroup primaryKeyClause(DeviceMetric model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(ID.eq(model.id));
    return clause;
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out `id` so that AUTOINCREMENT assigns it; the six placeholders match
    // bindInsertStatement with start 0.
    return "INSERT INTO `DeviceMetric`(`name`,`value`,`timestamp`,`sequence`,`installationNonce`,`wasClockSynced`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `DeviceMetric` SET `id`=?,`name`=?,`value`=?,`timestamp`=?,`sequence`=?,`installationNonce`=?,`wasClockSynced`=? WHERE `id`=?";
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(DeviceMetric model) {
    return primaryKeyClause(model);
  }

  @Override
  public final String getDeleteStatementQuery() {
    // The single placeholder is filled with the model id by bindDeleteStatement.
    return "DELETE FROM `DeviceMetric` WHERE `id`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `DeviceMetric`(`id`,`name`,`value`,`timestamp`,`sequence`,`installationNonce`,`wasClockSynced`) VALUES (?,?,?,?,?,?,?)";
  }
}
