/*
 * Maps FlowDeliveryAttempt objects to and from rows of the FlowDeliveryAttempt SQLite table for
 * the DBFlow ORM. Static Property objects name each of the fourteen columns for building queries,
 * and allColumns lists them in the same order that the insert, update and create SQL strings use.
 * Writes go through bindToInsertValues or the bind*Statement methods, which fill the placeholders
 * of the insert, update and delete queries returned further down; reads go through loadFromCursor.
 * The date and boolean fields pass through converters taken from the database holder at
 * construction, so the converter-backed properties reach them by looking this adapter up through
 * FlowManager.
 */
package io.foxtrot.android.sdk.models.route;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IndexProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

public final class FlowDeliveryAttemptAdapter extends ModelAdapter<FlowDeliveryAttempt> {
  /**
   * Primary key column; getPrimaryConditionClause, exists and the WHERE clauses of the delete and
   * update queries all match on it alone.
   */
  public static final Property<String> ID = new Property<String>(FlowDeliveryAttempt.class, "id");

  /**
   * The Java field is named delivery while the column is delivery_id; the creation query makes
   * this column a foreign key to the id column of FlowDelivery's table.
   */
  public static final Property<String> deliveryId = new Property<String>(FlowDeliveryAttempt.class, "delivery_id");

  public static final Property<Long> foxId = new Property<Long>(FlowDeliveryAttempt.class, "foxId");

  public static final Property<String> statusValue = new Property<String>(FlowDeliveryAttempt.class, "statusValue");

  /**
   * The converter is fetched lazily through the registered adapter instance, since a static
   * initializer cannot reach the instance field dateConverter; the cast throws ClassCastException
   * if the adapter registered for the model class is of another type.
   */
  public static final TypeConvertedProperty<Long, Date> timestamp = new TypeConvertedProperty<Long, Date>(FlowDeliveryAttempt.class, "timestamp", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        FlowDeliveryAttemptAdapter adapter = (FlowDeliveryAttemptAdapter) FlowManager.getInstanceAdapter(modelClass);
        return adapter.dateConverter;
      }
    });

  /**
   * Same lazy lookup as timestamp, here returning the boolean converter; the type parameters show
   * the value is stored as an Integer.
   */
  public static final TypeConvertedProperty<Integer, Boolean> isValid = new TypeConvertedProperty<Integer, Boolean>(FlowDeliveryAttempt.class, "isValid", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        FlowDeliveryAttemptAdapter adapter = (FlowDeliveryAttemptAdapter) FlowManager.getInstanceAdapter(modelClass);
        return adapter.booleanConverter;
      }
    });

  public static final Property<Integer> routeVersion = new Property<Integer>(FlowDeliveryAttempt.class, "routeVersion");

  public static final Property<Integer> visibleRouteVersion = new Property<Integer>(FlowDeliveryAttempt.class, "visibleRouteVersion");

  public static final Property<String> notes = new Property<String>(FlowDeliveryAttempt.class, "notes");

  public static final Property<Double> latitude = new Property<Double>(FlowDeliveryAttempt.class, "latitude");

  public static final Property<Double> longitude = new Property<Double>(FlowDeliveryAttempt.class, "longitude");

  public static final Property<String> deliveryCode = new Property<String>(FlowDeliveryAttempt.class, "deliveryCode");

  public static final Property<String> deliveryCodeMessage = new Property<String>(FlowDeliveryAttempt.class, "deliveryCodeMessage");

  public static final Property<Double> quantity = new Property<Double>(FlowDeliveryAttempt.class, "quantity");

  /**
   * Order matters: it matches the column list of getCompiledStatementQuery and
   * getUpdateStatementQuery and the indexes 1 to 14 used by the bind methods, so adding or moving
   * a column means changing all of them together.
   */
  public static final IProperty[] allColumns = new IProperty[] {ID,deliveryId,foxId,statusValue,timestamp,isValid,routeVersion,visibleRouteVersion,notes,latitude,longitude,deliveryCode,deliveryCodeMessage,quantity};

  /**
   * Non-unique index on foxId, as the false argument marks it.
   */
  public static final IndexProperty<FlowDeliveryAttempt> attemptFoxIdIndex = new IndexProperty<FlowDeliveryAttempt>("attemptFoxIdIndex", false, FlowDeliveryAttempt.class,  foxId);

  /**
   * Non-unique index on the foreign-key column delivery_id.
   */
  public static final IndexProperty<FlowDeliveryAttempt> attemptDeliveryIdIndex = new IndexProperty<FlowDeliveryAttempt>("attemptDeliveryIdIndex", false, FlowDeliveryAttempt.class,  deliveryId);

  private final DateConverter dateConverter;

  private final BooleanConverter booleanConverter;

  /**
   * The holder supplies the converters registered for Date and Boolean; the casts require those
   * registrations to be DBFlow's DateConverter and BooleanConverter, otherwise construction throws
   * ClassCastException.
   */
  public FlowDeliveryAttemptAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    dateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
    booleanConverter = (BooleanConverter)holder.getTypeConverterForClass(Boolean.class);
  }

  @Override
  public final Class<FlowDeliveryAttempt> getModelClass() {
    return FlowDeliveryAttempt.class;
  }

  @Override
  public final String getTableName() {
    return "`FlowDeliveryAttempt`";
  }

  @Override
  public final FlowDeliveryAttempt newInstance() {
    return new FlowDeliveryAttempt();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks so that quoted and unquoted names reach the
    // same case, e.g. foxId becomes `foxId`.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return ID;
      }
      case "`delivery_id`": {
        return deliveryId;
      }
      case "`foxId`": {
        return foxId;
      }
      case "`statusValue`": {
        return statusValue;
      }
      case "`timestamp`": {
        return timestamp;
      }
      case "`isValid`": {
        return isValid;
      }
      case "`routeVersion`": {
        return routeVersion;
      }
      case "`visibleRouteVersion`": {
        return visibleRouteVersion;
      }
      case "`notes`": {
        return notes;
      }
      case "`latitude`": {
        return latitude;
      }
      case "`longitude`": {
        return longitude;
      }
      case "`deliveryCode`": {
        return deliveryCode;
      }
      case "`deliveryCodeMessage`": {
        return deliveryCodeMessage;
      }
      case "`quantity`": {
        return quantity;
      }
      // Any name outside the fourteen columns, including the two index names, throws instead of
      // returning null.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return allColumns;
  }

  /**
   * Every column is written, with an explicit NULL for each null field, so the ContentValues
   * always carries all fourteen keys; the keys keep the backtick quoting used in the SQL strings.
   */
  @Override
  public final void bindToInsertValues(ContentValues contentValues, FlowDeliveryAttempt model) {
    if (model.id != null) {
      contentValues.put("`id`", model.id);
    } else {
      contentValues.putNull("`id`");
    }
    if (model.delivery != null) {
      contentValues.put("`delivery_id`", model.delivery);
    } else {
      contentValues.putNull("`delivery_id`");
    }
    if (model.foxId != null) {
      contentValues.put("`foxId`", model.foxId);
    } else {
      contentValues.putNull("`foxId`");
    }
    if (model.statusValue != null) {
      contentValues.put("`statusValue`", model.statusValue);
    } else {
      contentValues.putNull("`statusValue`");
    }
    // Stores the converter's database value, a Long per the property's type parameters, rather
    // than the Date itself.
    if (model.timestamp != null) {
      contentValues.put("`timestamp`", dateConverter.getDBValue(model.timestamp));
    } else {
      contentValues.putNull("`timestamp`");
    }
    if (model.isValid != null) {
      contentValues.put("`isValid`", booleanConverter.getDBValue(model.isValid));
    } else {
      contentValues.putNull("`isValid`");
    }
    if (model.routeVersion != null) {
      contentValues.put("`routeVersion`", model.routeVersion);
    } else {
      contentValues.putNull("`routeVersion`");
    }
    if (model.visibleRouteVersion != null) {
      contentValues.put("`visibleRouteVersion`", model.visibleRouteVersion);
    } else {
      contentValues.putNull("`visibleRouteVersion`");
    }
    if (model.notes != null) {
      contentValues.put("`notes`", model.notes);
    } else {
      contentValues.putNull("`notes`");
    }
    if (model.latitude != null) {
      contentValues.put("`latitude`", model.latitude);
    } else {
      contentValues.putNull("`latitude`");
    }
    if (model.longitude != null) {
      contentValues.put("`longitude`", model.longitude);
    } else {
      contentValues.putNull("`longitude`");
    }
    if (model.deliveryCode != null) {
      contentValues.put("`deliveryCode`", model.deliveryCode);
    } else {
      contentValues.putNull("`deliveryCode`");
    }
    if (model.deliveryCodeMessage != null) {
      contentValues.put("`deliveryCodeMessage`", model.deliveryCodeMessage);
    } else {
      contentValues.putNull("`deliveryCodeMessage`");
    }
    if (model.quantity != null) {
      contentValues.put("`quantity`", model.quantity);
    } else {
      contentValues.putNull("`quantity`");
    }
  }

  /**
   * Indexes 1 to 14 fill the SET list of getUpdateStatementQuery in allColumns order and index 15
   * fills its WHERE clause, so the row is located by the same id that is written back.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, FlowDeliveryAttempt model) {
    statement.bindStringOrNull(1, model.id);
    statement.bindStringOrNull(2, model.delivery);
    statement.bindNumberOrNull(3, model.foxId);
    statement.bindStringOrNull(4, model.statusValue);
    // The converters are called only on non-null values; a null field binds SQL NULL.
    statement.bindNumberOrNull(5, model.timestamp != null ? dateConverter.getDBValue(model.timestamp) : null);
    statement.bindNumberOrNull(6, model.isValid != null ? booleanConverter.getDBValue(model.isValid) : null);
    statement.bindNumberOrNull(7, model.routeVersion);
    statement.bindNumberOrNull(8, model.visibleRouteVersion);
    statement.bindStringOrNull(9, model.notes);
    statement.bindDoubleOrNull(10, model.latitude);
    statement.bindDoubleOrNull(11, model.longitude);
    statement.bindStringOrNull(12, model.deliveryCode);
    statement.bindStringOrNull(13, model.deliveryCodeMessage);
    statement.bindDoubleOrNull(14, model.quantity);
    // WHERE `id`=?
    statement.bindStringOrNull(15, model.id);
  }

  /**
   * start shifts every index so the same binding can fill placeholders that begin later in a
   * statement; with start 0 the values land at 1 to 14, matching getCompiledStatementQuery.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, FlowDeliveryAttempt model,
      int start) {
    statement.bindStringOrNull(1 + start, model.id);
    statement.bindStringOrNull(2 + start, model.delivery);
    statement.bindNumberOrNull(3 + start, model.foxId);
    statement.bindStringOrNull(4 + start, model.statusValue);
    statement.bindNumberOrNull(5 + start, model.timestamp != null ? dateConverter.getDBValue(model.timestamp) : null);
    statement.bindNumberOrNull(6 + start, model.isValid != null ? booleanConverter.getDBValue(model.isValid) : null);
    statement.bindNumberOrNull(7 + start, model.routeVersion);
    statement.bindNumberOrNull(8 + start, model.visibleRouteVersion);
    statement.bindStringOrNull(9 + start, model.notes);
    statement.bindDoubleOrNull(10 + start, model.latitude);
    statement.bindDoubleOrNull(11 + start, model.longitude);
    statement.bindStringOrNull(12 + start, model.deliveryCode);
    statement.bindStringOrNull(13 + start, model.deliveryCodeMessage);
    statement.bindDoubleOrNull(14 + start, model.quantity);
  }

  /**
   * The foreign key cascades updates and deletes from the referenced delivery row, so with SQLite
   * foreign key enforcement on, deleting a FlowDelivery also removes its attempts; DEFERRABLE
   * INITIALLY DEFERRED postpones the check until commit, so within one transaction an attempt may
   * be written before its delivery row exists.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `FlowDeliveryAttempt`(`id` TEXT, `delivery_id` TEXT, `foxId` INTEGER, `statusValue` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `isValid` INTEGER NOT NULL, `routeVersion` INTEGER NOT NULL, `visibleRouteVersion` INTEGER, `notes` TEXT, `latitude` REAL, `longitude` REAL, `deliveryCode` TEXT, `deliveryCodeMessage` TEXT, `quantity` REAL, PRIMARY KEY(`id`), FOREIGN KEY(`delivery_id`) REFERENCES " + FlowManager.getTableName(FlowDelivery.class) + "(`id`) ON UPDATE CASCADE ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED);";
  }

  /**
   * Binds only the id, the single placeholder of getDeleteStatementQuery.
   */
  @Override
  public final void bindToDeleteStatement(DatabaseStatement databaseStatement,
      FlowDeliveryAttempt model) {
    databaseStatement.bindStringOrNull(1, model.id);
  }

  /**
   * Columns are looked up by name, so the cursor need not hold every column; the numeric fields
   * pass null as their default, leaving them null when a column is absent or NULL.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, FlowDeliveryAttempt model) {
    model.id = cursor.getStringOrDefault("id");
    model.delivery = cursor.getStringOrDefault("delivery_id");
    model.foxId = cursor.getLongOrDefault("foxId", null);
    model.statusValue = cursor.getStringOrDefault("statusValue");
    // Checks both for a missing column (index -1) and for SQL NULL before reading, since getLong
    // on a NULL value would read as 0; in either case the converter is given null and decides the
    // field's value.
    int index_timestamp = cursor.getColumnIndex("timestamp");
    if (index_timestamp != -1 && !cursor.isNull(index_timestamp)) {
      model.timestamp = dateConverter.getModelValue(cursor.getLong(index_timestamp));
    } else {
      model.timestamp = dateConverter.getModelValue(null);
    }
    // Same guarded read as timestamp; the stored integer goes through the boolean converter.
    int index_isValid = cursor.getColumnIndex("isValid");
    if (index_isValid != -1 && !cursor.isNull(index_isValid)) {
      model.isValid = booleanConverter.getModelValue(cursor.getInt(index_isValid));
    } else {
      model.isValid = booleanConverter.getModelValue(null);
    }
    model.routeVersion = cursor.getIntOrDefault("routeVersion", null);
    model.visibleRouteVersion = cursor.getIntOrDefault("visibleRouteVersion", null);
    model.notes = cursor.getStringOrDefault("notes");
    model.latitude = cursor.getDoubleOrDefault("latitude", null);
    model.longitude = cursor.getDoubleOrDefault("longitude", null);
    model.deliveryCode = cursor.getStringOrDefault("deliveryCode");
    model.deliveryCodeMessage = cursor.getStringOrDefault("deliveryCodeMessage");
    model.quantity = cursor.getDoubleOrDefault("quantity", null);
  }

  /**
   * Runs a count query restricted to the model's id and reports whether a matching row is present.
   */
  @Override
  public final boolean exists(FlowDeliveryAttempt model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(FlowDeliveryAttempt.class)
    .where(getPrimaryConditionClause(model))
    .hasData(wrapper);
  }

  /**
   * The clause holds a single equality on id, which is the only primary key column in the creation
   * query.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(FlowDeliveryAttempt model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(ID.eq(model.id));
    return clause;
  }

  /**
   * Placeholder order follows allColumns; bindToInsertStatement fills them, offset by its start
   * argument.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `FlowDeliveryAttempt`(`id`,`delivery_id`,`foxId`,`statusValue`,`timestamp`,`isValid`,`routeVersion`,`visibleRouteVersion`,`notes`,`latitude`,`longitude`,`deliveryCode`,`deliveryCodeMessage`,`quantity`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // The single placeholder is filled by bindToDeleteStatement with the model's id.
    return "DELETE FROM `FlowDeliveryAttempt` WHERE `id`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Fourteen SET placeholders plus one for the WHERE id make fifteen, matching the indexes bound
    // in bindToUpdateStatement.
    return "UPDATE `FlowDeliveryAttempt` SET `id`=?,`delivery_id`=?,`foxId`=?,`statusValue`=?,`timestamp`=?,`isValid`=?,`routeVersion`=?,`visibleRouteVersion`=?,`notes`=?,`latitude`=?,`longitude`=?,`deliveryCode`=?,`deliveryCodeMessage`=?,`quantity`=? WHERE `id`=?";
  }
}
