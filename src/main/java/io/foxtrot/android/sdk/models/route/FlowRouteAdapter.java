/*
 * Maps FlowRoute objects to and from rows of a SQLite table through DBFlow, so the library can
 * create the table, bind models to insert, update and delete statements, and rebuild models from
 * cursors. Column metadata is held in static properties, while the Date and Boolean converters
 * live on the adapter instance and are reached through FlowManager when a property needs them.
 * Rows are cached by their id: loaders look instances up in the model cache, each load, save,
 * insert and update puts the model back in the cache, and each delete takes it out. Writes and
 * deletes also cascade over the route's waypoints, and reading a row resolves its warehouse,
 * ending warehouse and vehicle keys with extra single-row queries.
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
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.queriable.ListModelLoader;
import com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableListModelLoader;
import com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableModelLoader;
import com.raizlabs.android.dbflow.sql.queriable.SingleModelLoader;
import com.raizlabs.android.dbflow.sql.saveable.CacheableListModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

/**
 * DBFlow model adapter for the {@code FlowRoute} table, with caching by {@code id}.
 */
public final class FlowRouteAdapter extends ModelAdapter<FlowRoute> {
  /**
   * Column handle for the primary key, which also serves as the cache key; see
   * getPrimaryConditionClause and createCachingColumns.
   */
  public static final Property<String> idProperty = new Property<>(FlowRoute.class, "id");

  /**
   * The Date is stored as a Long. The converter is fetched lazily from the registered adapter
   * instance, because dateConverter is an instance field and cannot be referenced from this static
   * initializer.
   */
  public static final TypeConvertedProperty<Long, Date> startTimeProperty =
      new TypeConvertedProperty<>(FlowRoute.class,
          "startTime",
          true,
          new TypeConvertedProperty.TypeConverterGetter() {
            @Override
            public TypeConverter getTypeConverter(
                Class<?> modelClass) {
              // The cast works only when FlowManager's adapter for FlowRoute is this class. It
              // runs when the property asks for its converter, not when the class loads.
              return ((FlowRouteAdapter) FlowManager.getInstanceAdapter(modelClass)).dateConverter;
            }
          });

  public static final Property<Long> foxIdProperty = new Property<>(FlowRoute.class, "foxId");

  public static final Property<String> nameProperty = new Property<>(FlowRoute.class, "name");

  public static final Property<Integer> versionProperty = new Property<>(FlowRoute.class, "version");

  /**
   * The Boolean is stored as an Integer through the adapter's shared booleanConverter, which is
   * resolved the same way as startTime's converter.
   */
  public static final TypeConvertedProperty<Integer, Boolean> isFinishedProperty =
      new TypeConvertedProperty<>(FlowRoute.class,
          "isFinished",
          true,
          new TypeConvertedProperty.TypeConverterGetter() {
            @Override
            public TypeConverter getTypeConverter(
                Class<?> modelClass) {
              return ((FlowRouteAdapter) FlowManager.getInstanceAdapter(modelClass)).booleanConverter;
            }
          });

  public static final TypeConvertedProperty<Integer, Boolean> hasStartedProperty =
      new TypeConvertedProperty<>(FlowRoute.class,
          "hasStarted",
          true,
          new TypeConvertedProperty.TypeConverterGetter() {
            @Override
            public TypeConverter getTypeConverter(
                Class<?> modelClass) {
              return ((FlowRouteAdapter) FlowManager.getInstanceAdapter(modelClass)).booleanConverter;
            }
          });

  /**
   * Holds only the id of the related warehouse; the object itself is resolved by query in
   * loadFromCursor and reloadRelationships.
   */
  public static final Property<String> warehouseIdProperty = new Property<>(FlowRoute.class, "warehouse_id");

  /**
   * A second foreign key into the same warehouse table, kept separate from warehouse_id.
   */
  public static final Property<String> endingWarehouseIdProperty = new Property<>(FlowRoute.class, "endingWarehouse_id");

  public static final Property<String> vehicleIdProperty = new Property<>(FlowRoute.class, "vehicle_id");

  public static final Property<String> remainingRoutePolylineProperty = new Property<>(FlowRoute.class, "remainingRoutePolyline");

  /**
   * Declared NOT NULL in the table, so the bind methods write 0 when the model value is null.
   */
  public static final TypeConvertedProperty<Integer, Boolean> optimizableProperty =
      new TypeConvertedProperty<>(FlowRoute.class,
          "optimizable",
          true,
          new TypeConvertedProperty.TypeConverterGetter() {
            @Override
            public TypeConverter getTypeConverter(
                Class<?> modelClass) {
              return ((FlowRouteAdapter) FlowManager.getInstanceAdapter(modelClass)).booleanConverter;
            }
          });

  /**
   * Order must match the column order of getCompiledStatementQuery and the bind indices 1 to 12.
   * Reordering one without the others writes values into the wrong columns.
   */
  public final static IProperty[] allColumnProperties = new IProperty[]{idProperty,startTimeProperty,foxIdProperty,nameProperty,versionProperty,isFinishedProperty,hasStartedProperty,warehouseIdProperty,endingWarehouseIdProperty,vehicleIdProperty,remainingRoutePolylineProperty,optimizableProperty};

  /**
   * Converts a Date to epoch milliseconds for storage and back again; a null Date is bound as SQL
   * NULL rather than converted.
   */
  private final DateConverter dateConverter = new DateConverter();

  /**
   * Taken from the database holder, so the Boolean converter registered for the whole database is
   * used. The cast throws ClassCastException if a converter of another type is registered for
   * Boolean.
   */
  private final BooleanConverter booleanConverter;

  public FlowRouteAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    booleanConverter = (BooleanConverter) holder.getTypeConverterForClass((Boolean.class));
  }

  @Override
  public final Class<FlowRoute> getModelClass() {
    return FlowRoute.class;
  }

  @Override
  public final String getTableName() {
    return "`FlowRoute`";
  }

  /**
   * Resolves a property from a column name. quoteIfNeeded wraps a bare name in backticks, so both
   * "name" and "`name`" return nameProperty, while an unknown name such as "route" reaches the
   * default branch and throws.
   */
  @Override
  public final Property getProperty(String columnName) {
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return idProperty;
      }
      case "`startTime`": {
        return startTimeProperty;
      }
      case "`foxId`": {
        return foxIdProperty;
      }
      case "`name`": {
        return nameProperty;
      }
      case "`version`": {
        return versionProperty;
      }
      case "`isFinished`": {
        return isFinishedProperty;
      }
      case "`hasStarted`": {
        return hasStartedProperty;
      }
      case "`warehouse_id`": {
        return warehouseIdProperty;
      }
      case "`endingWarehouse_id`": {
        return endingWarehouseIdProperty;
      }
      case "`vehicle_id`": {
        return vehicleIdProperty;
      }
      case "`remainingRoutePolyline`": {
        return remainingRoutePolylineProperty;
      }
      case "`optimizable`": {
        return optimizableProperty;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * The foreign keys are DEFERRABLE INITIALLY DEFERRED, so when foreign key enforcement is on,
   * SQLite checks them at commit rather than at each statement, and a route and its warehouses or
   * vehicle can be written in any order within one transaction. The referenced table names come
   * from FlowManager.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `FlowRoute`(`id` TEXT, `startTime` TEXT NOT NULL, `foxId` INTEGER, `name` TEXT NOT NULL, `version` INTEGER NOT NULL, `isFinished` INTEGER, `hasStarted` INTEGER, `warehouse_id` TEXT, `endingWarehouse_id` TEXT, `vehicle_id` TEXT, `remainingRoutePolyline` TEXT, `optimizable` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`warehouse_id`) REFERENCES " + FlowManager.getTableName(FlowWarehouse.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION DEFERRABLE INITIALLY DEFERRED, FOREIGN KEY(`endingWarehouse_id`) REFERENCES " + FlowManager.getTableName(FlowWarehouse.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION DEFERRABLE INITIALLY DEFERRED, FOREIGN KEY(`vehicle_id`) REFERENCES " + FlowManager.getTableName(FlowVehicle.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION DEFERRABLE INITIALLY DEFERRED);";
  }

  /**
   * Binds the 12 insert parameters at positions start+1 through start+12. With start 0, id goes to
   * 1 and optimizable to 12; with start 1, they shift to 2 and 13.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, FlowRoute model, int start) {
    statement.bindStringOrNull(1 + start, model.id);
    // A null startTime is bound as NULL. Otherwise the Date becomes its millisecond value, so a
    // Date 1000 ms after the epoch binds 1000.
    statement.bindNumberOrNull(2 + start, model.startTime != null ? dateConverter.getDBValue(model.startTime) : null);
    statement.bindNumberOrNull(3 + start, model.foxId);
    statement.bindStringOrNull(4 + start, model.name);
    statement.bindNumberOrNull(5 + start, model.version);
    // BooleanConverter maps true to 1 and false to 0; a null Boolean stays NULL, so the nullable
    // column keeps the unset state.
    statement.bindNumberOrNull(6 + start, model.isFinished != null ? booleanConverter.getDBValue(model.isFinished) : null);
    statement.bindNumberOrNull(7 + start, model.hasStarted != null ? booleanConverter.getDBValue(model.hasStarted) : null);
    // Only the related object's id is stored. A null related object and a related object with a
    // null id both yield NULL in the column.
    if (model.warehouse != null) {
      statement.bindStringOrNull(8 + start, model.warehouse.id);
    } else {
      statement.bindNull(8 + start);
    }

    if (model.endingWarehouse != null) {
      statement.bindStringOrNull(9 + start, model.endingWarehouse.id);
    } else {
      statement.bindNull(9 + start);
    }

    if (model.vehicle != null) {
      statement.bindStringOrNull(10 + start, model.vehicle.id);
    } else {
      statement.bindNull(10 + start);
    }

    statement.bindStringOrNull(11 + start, model.remainingRoutePolyline);
    // The value is converted first and the converted value is then checked, so a null Boolean and
    // a null converter result both take the default branch.
    Integer optimizableValue = model.optimizable != null ? booleanConverter.getDBValue(model.optimizable) : null;
    // `optimizable` is NOT NULL, so fall back to 0
    if (optimizableValue != null) {
      statement.bindNumber(12 + start, optimizableValue);
    } else {
      statement.bindLong(12 + start, 0L);
    }
  }

  /**
   * Writes the same values as bindToInsertStatement, keyed by quoted column name; optimizable
   * again defaults to 0 when unset.
   */
  @Override
  public final void bindToInsertValues(ContentValues contentValues, FlowRoute model) {
    contentValues.put("`id`", model.id);
    contentValues.put("`startTime`", model.startTime != null ? dateConverter.getDBValue(model.startTime) : null);
    contentValues.put("`foxId`", model.foxId);
    contentValues.put("`name`", model.name);
    contentValues.put("`version`", model.version);
    contentValues.put("`isFinished`", model.isFinished != null ? booleanConverter.getDBValue(model.isFinished) : null);
    contentValues.put("`hasStarted`", model.hasStarted != null ? booleanConverter.getDBValue(model.hasStarted) : null);
    if (model.warehouse != null) {
      contentValues.put("`warehouse_id`", model.warehouse.id);
    } else {
      contentValues.putNull("`warehouse_id`");
    }

    if (model.endingWarehouse != null) {
      contentValues.put("`endingWarehouse_id`", model.endingWarehouse.id);
    } else {
      contentValues.putNull("`endingWarehouse_id`");
    }

    if (model.vehicle != null) {
      contentValues.put("`vehicle_id`", model.vehicle.id);
    } else {
      contentValues.putNull("`vehicle_id`");
    }

    contentValues.put("`remainingRoutePolyline`", model.remainingRoutePolyline);
    Integer optimizableValue = model.optimizable != null ? booleanConverter.getDBValue(model.optimizable) : null;
    contentValues.put("`optimizable`", optimizableValue != null ? optimizableValue : 0);
  }

  /**
   * Binds the 13 parameters of getUpdateStatementQuery: positions 1 to 12 are the SET values in
   * column order, and 13 is the key of the row to change.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, FlowRoute model) {
    // id is rewritten in SET with the same value as the WHERE key, so the row keeps its key.
    statement.bindStringOrNull(1, model.id);
    statement.bindNumberOrNull(2, model.startTime != null ? dateConverter.getDBValue(model.startTime) : null);
    statement.bindNumberOrNull(3, model.foxId);
    statement.bindStringOrNull(4, model.name);
    statement.bindNumberOrNull(5, model.version);
    statement.bindNumberOrNull(6, model.isFinished != null ? booleanConverter.getDBValue(model.isFinished) : null);
    statement.bindNumberOrNull(7, model.hasStarted != null ? booleanConverter.getDBValue(model.hasStarted) : null);
    if (model.warehouse != null) {
      statement.bindStringOrNull(8, model.warehouse.id);
    } else {
      statement.bindNull(8);
    }

    if (model.endingWarehouse != null) {
      statement.bindStringOrNull(9, model.endingWarehouse.id);
    } else {
      statement.bindNull(9);
    }

    if (model.vehicle != null) {
      statement.bindStringOrNull(10, model.vehicle.id);
    } else {
      statement.bindNull(10);
    }

    statement.bindStringOrNull(11, model.remainingRoutePolyline);
    Integer optimizableValue = model.optimizable != null ? booleanConverter.getDBValue(model.optimizable) : null;
    if (optimizableValue != null) {
      statement.bindNumber(12, optimizableValue);
    } else {
      statement.bindLong(12, 0L);
    }
    // WHERE `id`=?
    statement.bindStringOrNull(13, model.id);
  }

  /**
   * Fills the single placeholder of getDeleteStatementQuery with the primary key.
   */
  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, FlowRoute model) {
    statement.bindStringOrNull(1, model.id);
  }

  /**
   * Turns on DBFlow's model cache for this table. The loaders, the list saver and the overridden
   * write methods below all depend on it.
   */
  @Override
  public final boolean cachingEnabled() {
    return true;
  }

  /**
   * The cacheable loader reads each row's id through getCachingColumnValueFromCursor and reuses a
   * cached FlowRoute with that id instead of always building a new instance.
   */
  @Override
  public final SingleModelLoader<FlowRoute> createSingleModelLoader() {
    return new SingleKeyCacheableModelLoader<>(getModelClass());
  }

  @Override
  public final ListModelLoader<FlowRoute> createListModelLoader() {
    return new SingleKeyCacheableListModelLoader<>(getModelClass());
  }

  /**
   * Reads the raw id from the cursor, so a cached model can be found before the row is turned into
   * an object.
   */
  @Override
  public final Object getCachingColumnValueFromCursor(FlowCursor cursor) {
    return cursor.getString(cursor.getColumnIndex("id"));
  }

  /**
   * The cache key is the id string, the same value getCachingColumnValueFromCursor reads, so
   * models that are saved and models that are loaded map to the same entry.
   */
  @Override
  public final Object getCachingId(FlowRoute model) {
    return getCachingColumnValueFromModel(model);
  }

  /**
   * Wraps the default saver so that list saves keep the model cache in step with the rows written.
   */
  @Override
  protected CacheableListModelSaver<FlowRoute> createListModelSaver() {
    return new CacheableListModelSaver<>(getModelSaver());
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return allColumnProperties;
  }

  @Override
  public final Object getCachingColumnValueFromModel(FlowRoute model) {
    return model.id;
  }

  /**
   * A single caching column, matching the primary key.
   */
  @Override
  public final String[] createCachingColumns() {
    return new String[]{"`id`"};
  }

  /**
   * The column order here defines the placeholder positions that bindToInsertStatement fills.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `FlowRoute`(`id`,`startTime`,`foxId`,`name`,`version`,`isFinished`,`hasStarted`,`warehouse_id`,`endingWarehouse_id`,`vehicle_id`,`remainingRoutePolyline`,`optimizable`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `FlowRoute` WHERE `id`=?";
  }

  @Override
  public final FlowRoute newInstance() {
    return new FlowRoute();
  }

  /**
   * Columns that are missing from the cursor or hold NULL set the field to null, except
   * optimizable, which becomes false. Each non-null foreign key triggers a separate querySingle,
   * so one route row can cost up to three extra queries, and a key with no matching row yields
   * null.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, FlowRoute model) {
    model.id = cursor.getStringOrDefault("id");
    int index_startTime = cursor.getColumnIndex("startTime");
    if(index_startTime != -1 && !cursor.isNull(index_startTime)) {
      // The cursor value is epoch milliseconds; for example, 1000 gives a Date one second after
      // the epoch.
      model.startTime = dateConverter.getModelValue(cursor.getLong(index_startTime));
    } else {
      model.startTime = dateConverter.getModelValue(null);
    }
    model.foxId = cursor.getLongOrDefault("foxId", null);
    model.name = cursor.getStringOrDefault("name");
    model.version = cursor.getIntOrDefault("version", null);
    int index_isFinished = cursor.getColumnIndex("isFinished");
    if(index_isFinished != -1 && !cursor.isNull(index_isFinished)) {
      model.isFinished = booleanConverter.getModelValue(cursor.getInt(index_isFinished));
    } else {
      model.isFinished = booleanConverter.getModelValue(null);
    }
    int index_hasStarted = cursor.getColumnIndex("hasStarted");
    if(index_hasStarted != -1 && !cursor.isNull(index_hasStarted)) {
      model.hasStarted = booleanConverter.getModelValue(cursor.getInt(index_hasStarted));
    } else {
      model.hasStarted = booleanConverter.getModelValue(null);
    }
    int index_warehouse_id = cursor.getColumnIndex("warehouse_id");
    if(index_warehouse_id != -1 && !cursor.isNull(index_warehouse_id)) {
      // The stored id is only a key. The warehouse object is read again from its own table, and
      // querySingle gives null when no such row exists.
      model.warehouse = SQLite.select().from(FlowWarehouse.class).where().and(FlowWarehouseAdapter.ID_COLUMN.eq(cursor.getString(index_warehouse_id))).querySingle();
    } else {
      model.warehouse = null;
    }
    int index_endingWarehouse_id = cursor.getColumnIndex("endingWarehouse_id");
    if(index_endingWarehouse_id != -1 && !cursor.isNull(index_endingWarehouse_id)) {
      model.endingWarehouse = SQLite.select().from(FlowWarehouse.class).where().and(FlowWarehouseAdapter.ID_COLUMN.eq(cursor.getString(index_endingWarehouse_id))).querySingle();
    } else {
      model.endingWarehouse = null;
    }
    int index_vehicle_id = cursor.getColumnIndex("vehicle_id");
    if(index_vehicle_id != -1 && !cursor.isNull(index_vehicle_id)) {
      model.vehicle = SQLite.select().from(FlowVehicle.class).where().and(FlowVehicleAdapter.ID_COLUMN.eq(cursor.getString(index_vehicle_id))).querySingle();
    } else {
      model.vehicle = null;
    }
    model.remainingRoutePolyline = cursor.getStringOrDefault("remainingRoutePolyline");
    int index_optimizable = cursor.getColumnIndex("optimizable");
    if(index_optimizable != -1 && !cursor.isNull(index_optimizable)) {
      model.optimizable = booleanConverter.getModelValue(cursor.getInt(index_optimizable));
    } else {
      // Matches the 0 written by the bind methods, so a missing or NULL optimizable reads back as
      // false.
      model.optimizable = booleanConverter.getModelValue(0);
    }
    // Calls the waypoints getter after all columns are set; its return value is discarded.
    model.getFlowWaypoints();
  }

  /**
   * Counts the rows matching the primary key clause, giving true when a row with model.id is
   * present.
   */
  @Override
  public final boolean exists(FlowRoute model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf().from(FlowRoute.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * Builds the clause id = model.id, which exists uses to find the route's row.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(FlowRoute model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(idProperty.eq(model.id));
    return clause;
  }

  /**
   * Saves each non-null related warehouse, ending warehouse and vehicle through the same wrapper,
   * so the rows whose ids this route stores are written in the same database context. Null
   * references are skipped and leave their columns NULL.
   */
  @Override
  public final void saveForeignKeys(FlowRoute model, DatabaseWrapper wrapper) {
    if (model.warehouse != null) {
      model.warehouse.save(wrapper);
    }

    if (model.endingWarehouse != null) {
      model.endingWarehouse.save(wrapper);
    }

    if (model.vehicle != null) {
      model.vehicle.save(wrapper);
    }
  }

  /**
   * Repeats the foreign-key part of loadFromCursor, so a route can refresh its warehouse, ending
   * warehouse and vehicle from a cursor without rereading the other columns.
   */
  @Override
  public final void reloadRelationships(FlowRoute model, FlowCursor cursor) {
    int index_warehouse_id = cursor.getColumnIndex("warehouse_id");
    if(index_warehouse_id != -1 && !cursor.isNull(index_warehouse_id)) {
      model.warehouse = SQLite.select().from(FlowWarehouse.class).where().and(FlowWarehouseAdapter.ID_COLUMN.eq(cursor.getString(index_warehouse_id))).querySingle();
    } else {
      model.warehouse = null;
    }
    int index_endingWarehouse_id = cursor.getColumnIndex("endingWarehouse_id");
    if(index_endingWarehouse_id != -1 && !cursor.isNull(index_endingWarehouse_id)) {
      model.endingWarehouse = SQLite.select().from(FlowWarehouse.class).where().and(FlowWarehouseAdapter.ID_COLUMN.eq(cursor.getString(index_endingWarehouse_id))).querySingle();
    } else {
      model.endingWarehouse = null;
    }
    int index_vehicle_id = cursor.getColumnIndex("vehicle_id");
    if(index_vehicle_id != -1 && !cursor.isNull(index_vehicle_id)) {
      model.vehicle = SQLite.select().from(FlowVehicle.class).where().and(FlowVehicleAdapter.ID_COLUMN.eq(cursor.getString(index_vehicle_id))).querySingle();
    } else {
      model.vehicle = null;
    }
  }

  /**
   * Reads the row into the model through the base class, then caches the model under its id so
   * later cached loads return this instance.
   */
  @Override
  public final void load(FlowRoute model, DatabaseWrapper wrapper) {
    super.load(model, wrapper);
    getModelCache().addModel(getCachingId(model), model);
  }

  /**
   * Removes the cache entry before deleting, then deletes the route row and each waypoint from
   * getFlowWaypoints one by one. The returned flag reflects only the route row, not the waypoints.
   */
  @Override
  public final boolean delete(FlowRoute model) {
    getModelCache().removeModel(getCachingId(model));
    boolean deleted = super.delete(model);
    if (model.getFlowWaypoints() != null) {
      for(FlowWaypoint FlowWaypoint : model.getFlowWaypoints())  {
        FlowWaypoint.delete();
      }
    }
    // Drops the waypoint list, so the deleted model no longer holds waypoints that were just
    // deleted.
    model.waypoints = null;
    return deleted;
  }

  /**
   * Same order as delete(model), but every waypoint delete runs through the given wrapper, so all
   * of them share one database context, such as an open transaction.
   */
  @Override
  public final boolean delete(FlowRoute model, DatabaseWrapper wrapper) {
    getModelCache().removeModel(getCachingId(model));
    boolean deleted = super.delete(model, wrapper);
    if (model.getFlowWaypoints() != null) {
      for(FlowWaypoint FlowWaypoint : model.getFlowWaypoints())  {
        FlowWaypoint.delete(wrapper);
      }
    }
    model.waypoints = null;
    return deleted;
  }

  /**
   * Caches the model whatever super.save returned, then saves each waypoint. Waypoint results are
   * ignored, so a true return says nothing about them.
   */
  @Override
  public final boolean save(FlowRoute model) {
    boolean saved = super.save(model);
    getModelCache().addModel(getCachingId(model), model);
    if (model.getFlowWaypoints() != null) {
      for(FlowWaypoint FlowWaypoint : model.getFlowWaypoints())  {
        FlowWaypoint.save();
      }
    }
    return saved;
  }

  /**
   * Caches and cascades as save does, but calls insert on each waypoint. The returned value is the
   * base class's insert result for the route row alone.
   */
  @Override
  public final long insert(FlowRoute model) {
    long inserted = super.insert(model);
    getModelCache().addModel(getCachingId(model), model);
    if (model.getFlowWaypoints() != null) {
      for(FlowWaypoint FlowWaypoint : model.getFlowWaypoints())  {
        FlowWaypoint.insert();
      }
    }
    return inserted;
  }

  /**
   * Caches and cascades as save does, calling update on each waypoint; only the route row's result
   * is returned.
   */
  @Override
  public final boolean update(FlowRoute model) {
    boolean updated = super.update(model);
    getModelCache().addModel(getCachingId(model), model);
    if (model.getFlowWaypoints() != null) {
      for(FlowWaypoint FlowWaypoint : model.getFlowWaypoints())  {
        FlowWaypoint.update();
      }
    }
    return updated;
  }

  /**
   * Wrapper variant of save: the route and all of its waypoints are written through the same
   * wrapper.
   */
  @Override
  public final boolean save(FlowRoute model, DatabaseWrapper wrapper) {
    boolean saved = super.save(model, wrapper);
    getModelCache().addModel(getCachingId(model), model);
    if (model.getFlowWaypoints() != null) {
      for(FlowWaypoint FlowWaypoint : model.getFlowWaypoints())  {
        FlowWaypoint.save(wrapper);
      }
    }
    return saved;
  }

  /**
   * Wrapper variant of insert; each waypoint insert uses the same wrapper as the route.
   */
  @Override
  public final long insert(FlowRoute model, DatabaseWrapper wrapper) {
    long inserted = super.insert(model, wrapper);
    getModelCache().addModel(getCachingId(model), model);
    if (model.getFlowWaypoints() != null) {
      for(FlowWaypoint FlowWaypoint : model.getFlowWaypoints())  {
        FlowWaypoint.insert(wrapper);
      }
    }
    return inserted;
  }

  /**
   * Wrapper variant of update; each waypoint update uses the same wrapper as the route.
   */
  @Override
  public final boolean update(FlowRoute model, DatabaseWrapper wrapper) {
    boolean updated = super.update(model, wrapper);
    getModelCache().addModel(getCachingId(model), model);
    if (model.getFlowWaypoints() != null) {
      for(FlowWaypoint FlowWaypoint : model.getFlowWaypoints())  {
        FlowWaypoint.update(wrapper);
      }
    }
    return updated;
  }

  /**
   * Has 13 placeholders, matching bindToUpdateStatement: twelve SET values, then the WHERE id.
   */
  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `FlowRoute` SET `id`=?,`startTime`=?,`foxId`=?,`name`=?,`version`=?,`isFinished`=?,`hasStarted`=?,`warehouse_id`=?,`endingWarehouse_id`=?,`vehicle_id`=?,`remainingRoutePolyline`=?,`optimizable`=? WHERE `id`=?";
  }
}
