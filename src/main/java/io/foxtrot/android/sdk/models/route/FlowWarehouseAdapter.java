/*
 * Maps FlowWarehouse objects to the `FlowWarehouse` SQLite table for DBFlow, converting two
 * Boolean flags and a Date on the way in and out. The constructor takes a Date converter and a
 * Boolean converter from the database holder. The binders, loadFromCursor and the static
 * type-converted properties all use these two converters; the properties reach them through the
 * registered adapter instance. Every query, binder and ALL_COLUMNS list the eleven columns in one
 * fixed order, and rows are matched by id alone. A null flag is written as 0 and a NULL flag
 * column reads back the same as a stored 0.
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

/**
 * This is used internally by dbflow to perform operations.
 */
public final class FlowWarehouseAdapter extends ModelAdapter<FlowWarehouse> {
  /**
   * Primary Key
   */
  public static final Property<String> ID_COLUMN = new Property<String>(FlowWarehouse.class, "id");

  public static final Property<Double> LATITUDE_COLUMN = new Property<Double>(FlowWarehouse.class, "latitude");

  public static final Property<Double> LONGITUDE_COLUMN = new Property<Double>(FlowWarehouse.class, "longitude");

  public static final Property<String> NAME_COLUMN = new Property<String>(FlowWarehouse.class, "name");

  public static final Property<String> ADDRESS_COLUMN = new Property<String>(FlowWarehouse.class, "address");

  /**
   * The converter is an instance field, so this static property fetches the adapter registered for
   * the model class at lookup time and takes its converter from there. That only works once DBFlow
   * has built and registered this adapter.
   */
  public static final TypeConvertedProperty<Integer, Boolean> isEndingWarehouseColumn =
      new TypeConvertedProperty<Integer, Boolean>(FlowWarehouse.class, "isEndingWarehouse", true,
      new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        FlowWarehouseAdapter adapter = (FlowWarehouseAdapter)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.booleanConverter;
      }
    });

  public static final TypeConvertedProperty<Integer, Boolean> isStubColumn =
      new TypeConvertedProperty<Integer, Boolean>(FlowWarehouse.class, "isStub", true,
      new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        FlowWarehouseAdapter adapter = (FlowWarehouseAdapter)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.booleanConverter;
      }
    });

  /**
   * Same lazy lookup as the flag columns, but it returns the Date converter, so eta is compared in
   * its converted database form.
   */
  public static final TypeConvertedProperty<Long, Date> ETA_COLUMN =
      new TypeConvertedProperty<Long, Date>(FlowWarehouse.class, "eta", true,
      new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        FlowWarehouseAdapter adapter = (FlowWarehouseAdapter)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.dateConverter;
      }
    });

  public static final Property<Long> DISTANCE_COLUMN = new Property<Long>(FlowWarehouse.class, "distanceInMetersFromPreviousWaypoint");

  public static final Property<Long> TIME_COLUMN = new Property<Long>(FlowWarehouse.class, "timeInSecondsFromPreviousWaypoint");

  public static final Property<String> ROUTE_ID_COLUMN = new Property<String>(FlowWarehouse.class, "route_id");

  /**
   * Order here matches the INSERT column list and the binder positions 1 to 11.
   */
  public static final IProperty[] ALL_COLUMNS = new IProperty[] {ID_COLUMN,LATITUDE_COLUMN,LONGITUDE_COLUMN,NAME_COLUMN,ADDRESS_COLUMN,isEndingWarehouseColumn,isStubColumn,ETA_COLUMN,DISTANCE_COLUMN,TIME_COLUMN,ROUTE_ID_COLUMN};

  public static final IndexProperty<FlowWarehouse> routeIdIndex = new IndexProperty<FlowWarehouse>("warehouseRouteIdIndex", false, FlowWarehouse.class, ROUTE_ID_COLUMN);

  /**
   * Set once in the constructor and shared by the binders, loadFromCursor and the static converted
   * properties.
   */
  private final DateConverter dateConverter;

  private final BooleanConverter booleanConverter;

  public FlowWarehouseAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The casts need the holder to have registered a DateConverter for Date and a BooleanConverter
    // for Boolean; any other converter type throws ClassCastException here.
    dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    booleanConverter = (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
  }

  @Override
  public final Class<FlowWarehouse> getModelClass() {
    return FlowWarehouse.class;
  }

  @Override
  public final String getTableName() {
    return "`FlowWarehouse`";
  }

  @Override
  public final FlowWarehouse newInstance() {
    return new FlowWarehouse();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded wraps a bare name in backticks, so "eta" and "`eta`" both match; an unknown
    // name throws IllegalArgumentException.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`id`": {
        return ID_COLUMN;
      }
      case "`latitude`": {
        return LATITUDE_COLUMN;
      }
      case "`longitude`": {
        return LONGITUDE_COLUMN;
      }
      case "`name`": {
        return NAME_COLUMN;
      }
      case "`address`": {
        return ADDRESS_COLUMN;
      }
      case "`isEndingWarehouse`": {
        return isEndingWarehouseColumn;
      }
      case "`isStub`": {
        return isStubColumn;
      }
      case "`eta`": {
        return ETA_COLUMN;
      }
      case "`distanceInMetersFromPreviousWaypoint`": {
        return DISTANCE_COLUMN;
      }
      case "`timeInSecondsFromPreviousWaypoint`": {
        return TIME_COLUMN;
      }
      case "`route_id`": {
        return ROUTE_ID_COLUMN;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMNS;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, FlowWarehouse model) {
    values.put("`id`", model.id != null ? model.id : null);
    values.put("`latitude`", model.latitude != null ? model.latitude : null);
    values.put("`longitude`", model.longitude != null ? model.longitude : null);
    values.put("`name`", model.name != null ? model.name : null);
    values.put("`address`", model.address != null ? model.address : null);
    // A null flag skips the converter and is stored as 0, so an unset isEndingWarehouse satisfies
    // the table's NOT NULL constraint.
    Integer refisEndingWarehouse = null;
    if (model.isEndingWarehouse != null) {
      refisEndingWarehouse = booleanConverter.getDBValue(model.isEndingWarehouse);
    }
    values.put("`isEndingWarehouse`", refisEndingWarehouse != null ? refisEndingWarehouse : 0);
    Integer refisStub = null;
    if (model.isStub != null) {
      refisStub = booleanConverter.getDBValue(model.isStub);
    }
    values.put("`isStub`", refisStub != null ? refisStub : 0);
    // eta is stored as whatever value dateConverter produces for it; a null eta is stored as NULL.
    values.put("`eta`", model.eta != null ? dateConverter.getDBValue(model.eta): null);
    values.put("`distanceInMetersFromPreviousWaypoint`", model.distanceInMetersFromPreviousWaypoint != null ? model.distanceInMetersFromPreviousWaypoint : null);
    values.put("`timeInSecondsFromPreviousWaypoint`", model.timeInSecondsFromPreviousWaypoint != null ? model.timeInSecondsFromPreviousWaypoint : null);
    // The model field route holds the route's id string and is stored in the route_id column.
    values.put("`route_id`", model.route != null ? model.route : null);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, FlowWarehouse model, int start) {
    // Positions are offset by start and follow getCompiledStatementQuery; with start 0, id binds
    // at 1, the two flags at 6 and 7, eta at 8 and route_id at 11.
    statement.bindStringOrNull(1 + start, model.id != null ? model.id : null);
    statement.bindDoubleOrNull(2 + start, model.latitude != null ? model.latitude : null);
    statement.bindDoubleOrNull(3 + start, model.longitude != null ? model.longitude : null);
    statement.bindStringOrNull(4 + start, model.name != null ? model.name : null);
    statement.bindStringOrNull(5 + start, model.address != null ? model.address : null);
    Integer refisEndingWarehouse = null;
    if (model.isEndingWarehouse != null) {
      refisEndingWarehouse = booleanConverter.getDBValue(model.isEndingWarehouse);
    }

    // A converted flag is bound as a number; a null flag is bound as the literal 0 instead of
    // NULL, the same rule bindToInsertValues follows.
    if (refisEndingWarehouse != null) {
      statement.bindNumber(6 + start, refisEndingWarehouse);
    } else {
      statement.bindLong(6 + start, 0);
    }

    Integer refisStub = null;
    if (model.isStub != null) {
      refisStub = booleanConverter.getDBValue(model.isStub);
    }

    if (refisStub != null) {
      statement.bindNumber(7 + start, refisStub);
    } else {
      statement.bindLong(7 + start, 0);
    }

    // eta goes through the Date converter before binding, and a null eta binds NULL.
    statement.bindNumberOrNull(8 + start, model.eta != null ? dateConverter.getDBValue(model.eta) : null);
    statement.bindNumberOrNull(9 + start, model.distanceInMetersFromPreviousWaypoint != null ? model.distanceInMetersFromPreviousWaypoint : null);
    statement.bindNumberOrNull(10 + start, model.timeInSecondsFromPreviousWaypoint != null ? model.timeInSecondsFromPreviousWaypoint : null);
    statement.bindStringOrNull(11 + start, model.route != null ? model.route : null);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, FlowWarehouse model) {
    // Positions 1 to 11 fill the SET list in column order, with the same null-to-0 handling for
    // the two flags as the insert binder.
    statement.bindStringOrNull(1, model.id != null ? model.id : null);
    statement.bindDoubleOrNull(2, model.latitude != null ? model.latitude : null);
    statement.bindDoubleOrNull(3, model.longitude != null ? model.longitude : null);
    statement.bindStringOrNull(4, model.name != null ? model.name : null);
    statement.bindStringOrNull(5, model.address != null ? model.address : null);
    Integer refisEndingWarehouse = null;
    if (model.isEndingWarehouse != null) {
      refisEndingWarehouse = booleanConverter.getDBValue(model.isEndingWarehouse);
    }

    if (refisEndingWarehouse != null) {
      statement.bindNumber(6, refisEndingWarehouse);
    } else {
      statement.bindLong(6, 0);
    }

    Integer refisStub = null;
    if (model.isStub != null) {
      refisStub = booleanConverter.getDBValue(model.isStub);
    }

    if (refisStub != null) {
      statement.bindNumber(7, refisStub);
    } else {
      statement.bindLong(7, 0);
    }

    statement.bindNumberOrNull(8, model.eta != null ? dateConverter.getDBValue(model.eta) : null);
    statement.bindNumberOrNull(9, model.distanceInMetersFromPreviousWaypoint != null ? model.distanceInMetersFromPreviousWaypoint : null);
    statement.bindNumberOrNull(10, model.timeInSecondsFromPreviousWaypoint != null ? model.timeInSecondsFromPreviousWaypoint : null);
    statement.bindStringOrNull(11, model.route != null ? model.route : null);
    // The final placeholder is the WHERE clause, so the update targets the row whose id equals
    // model.id.
    statement.bindStringOrNull(12, model.id != null ? model.id : null);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, FlowWarehouse model) {
    // Only the primary key is bound, matching the single placeholder in getDeleteStatementQuery.
    statement.bindStringOrNull(1, model.id != null ? model.id : null);
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `FlowWarehouse`(`id`,`latitude`,`longitude`,`name`,`address`,`isEndingWarehouse`,`isStub`,`eta`,`distanceInMetersFromPreviousWaypoint`,`timeInSecondsFromPreviousWaypoint`,`route_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `FlowWarehouse` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // latitude, longitude, name, address and isEndingWarehouse are NOT NULL, so an insert with any
    // of the first four null is rejected by SQLite. isStub allows NULL, but the binders always
    // write 0 in its place. The deferred foreign key on route_id cascades route updates and
    // deletes and is checked at commit.
    return "CREATE TABLE IF NOT EXISTS `FlowWarehouse`(`id` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `name` TEXT NOT NULL, `address` TEXT NOT NULL, `isEndingWarehouse` INTEGER NOT NULL, `isStub` INTEGER, `eta` TEXT, `distanceInMetersFromPreviousWaypoint` INTEGER, `timeInSecondsFromPreviousWaypoint` INTEGER, `route_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`route_id`) REFERENCES "
     + FlowManager.getTableName(FlowRoute.class) + "(`id`) ON UPDATE CASCADE ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED);";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `FlowWarehouse` SET `id`=?,`latitude`=?,`longitude`=?,`name`=?,`address`=?,`isEndingWarehouse`=?,`isStub`=?,`eta`=?,`distanceInMetersFromPreviousWaypoint`=?,`timeInSecondsFromPreviousWaypoint`=?,`route_id`=? WHERE `id`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, FlowWarehouse model) {
    model.id = cursor.getStringOrDefault("id");
    // A NULL coordinate reads back as null, not 0.0.
    model.latitude = cursor.getDoubleOrDefault("latitude", null);
    model.longitude = cursor.getDoubleOrDefault("longitude", null);
    model.name = cursor.getStringOrDefault("name");
    model.address = cursor.getStringOrDefault("address");
    // getColumnIndex gives -1 when the cursor lacks the column, for example in a query that
    // selects fewer columns; that case and a NULL value both take the fallback branch.
    int index_isEndingWarehouse = cursor.getColumnIndex("isEndingWarehouse");
    if (index_isEndingWarehouse != -1 && !cursor.isNull(index_isEndingWarehouse)) {
      model.isEndingWarehouse = booleanConverter.getModelValue(cursor.getInt(index_isEndingWarehouse));
    } else {
      // The fallback converts 0, so an absent or NULL flag reads back exactly like a stored 0.
      model.isEndingWarehouse = booleanConverter.getModelValue(0);
    }
    int index_isStub = cursor.getColumnIndex("isStub");
    if (index_isStub != -1 && !cursor.isNull(index_isStub)) {
      model.isStub = booleanConverter.getModelValue(cursor.getInt(index_isStub));
    } else {
      model.isStub = booleanConverter.getModelValue(0);
    }
    int index_eta = cursor.getColumnIndex("eta");
    if (index_eta != -1 && !cursor.isNull(index_eta)) {
      // eta is read as a long and passed to the Date converter, the reverse of the conversion in
      // the binders.
      model.eta = dateConverter.getModelValue(cursor.getLong(index_eta));
    } else {
      // An absent or NULL eta passes null through the converter rather than reading a number.
      model.eta = dateConverter.getModelValue(null);
    }
    // Distance and time default to null, not 0, when their column is absent or NULL.
    model.distanceInMetersFromPreviousWaypoint = cursor.getLongOrDefault("distanceInMetersFromPreviousWaypoint", null);
    model.timeInSecondsFromPreviousWaypoint = cursor.getLongOrDefault("timeInSecondsFromPreviousWaypoint", null);
    model.route = cursor.getStringOrDefault("route_id");
  }

  @Override
  public final boolean exists(FlowWarehouse model, DatabaseWrapper wrapper) {
    // Counts rows matching getPrimaryConditionClause, so it depends only on model.id.
    return SQLite.selectCountOf().from(FlowWarehouse.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(FlowWarehouse model) {
    // Builds an id equality condition, the same key the update and delete statements use in their
    // WHERE clauses.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(ID_COLUMN.eq(model.id));
    return clause;
  }
}
