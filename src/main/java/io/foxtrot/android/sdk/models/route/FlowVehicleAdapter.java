/*
 * Maps FlowVehicle objects to the `FlowVehicle` SQLite table for DBFlow. Static Property objects
 * name the four columns. The adapter supplies the SQL text for create, insert, update and delete,
 * plus binders that fill each statement's placeholders from the model's fields, while
 * loadFromCursor copies a row back into a model. Every query, binder and ALL_COLUMNS list the
 * columns in the same order (id, plateNumber, foxId, route_id), and rows are matched by id alone,
 * so a schema change has to touch all of them together.
 */
package io.foxtrot.android.sdk.models.route;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IndexProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * This is used internally by dbflow to perform operations.
 */
public final class FlowVehicleAdapter extends ModelAdapter<FlowVehicle> {
  /**
   * Primary Key
   */
  public static final Property<String> ID_COLUMN = new Property<String>(FlowVehicle.class, "id");

  public static final Property<String> PLATENUMBER_COLUMN = new Property<String>(FlowVehicle.class, "plateNumber");

  public static final Property<Long> FOXID_COLUMN = new Property<Long>(FlowVehicle.class, "foxId");

  public static final Property<String> ROUTE_ID_COLUMN = new Property<String>(FlowVehicle.class, "route_id");

  /**
   * Kept in table column order, and getAllColumnProperties hands out this same array instance.
   */
  public static final IProperty[] ALL_COLUMNS = new IProperty[] {ID_COLUMN,PLATENUMBER_COLUMN,FOXID_COLUMN,ROUTE_ID_COLUMN};

  /**
   * Non-unique index over plateNumber; the one below is a non-unique index over route_id, the
   * foreign key to the route table.
   */
  public static final IndexProperty<FlowVehicle> plateNumberIndex = new IndexProperty<FlowVehicle>("plateNumberIndex", false, FlowVehicle.class, PLATENUMBER_COLUMN);

  public static final IndexProperty<FlowVehicle> vehicleRouteIdIndex = new IndexProperty<FlowVehicle>("vehicleRouteIdIdx", false, FlowVehicle.class, ROUTE_ID_COLUMN);

  public FlowVehicleAdapter(DatabaseDefinition holder) {
    super(holder);
  }

  @Override
  public final Class<FlowVehicle> getModelClass() {
    return FlowVehicle.class;
  }

  @Override
  public final String getTableName() {
    return "`FlowVehicle`";
  }

  @Override
  public final FlowVehicle newInstance() {
    return new FlowVehicle();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded adds backticks only when they are missing, so both "foxId" and "`foxId`" reach
    // the same case; any other name throws instead of returning null.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`id`": {
        return ID_COLUMN;
      }
      case "`plateNumber`": {
        return PLATENUMBER_COLUMN;
      }
      case "`foxId`": {
        return FOXID_COLUMN;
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
  public final void bindToInsertValues(ContentValues values, FlowVehicle model) {
    values.put("`id`", model.id != null ? model.id : null);
    values.put("`plateNumber`", model.plateNumber != null ? model.plateNumber : null);
    values.put("`foxId`", model.foxId != null ? model.foxId : null);
    // The model field route holds the route's id string and is stored in the route_id column.
    values.put("`route_id`", model.route != null ? model.route : null);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, FlowVehicle model, int start) {
    // Placeholder positions are offset by start and must follow getCompiledStatementQuery's column
    // order; with start 0, id binds at 1 and route_id at 4.
    statement.bindStringOrNull(1 + start, model.id != null ? model.id : null);
    statement.bindStringOrNull(2 + start, model.plateNumber != null ? model.plateNumber : null);
    statement.bindNumberOrNull(3 + start, model.foxId != null ? model.foxId : null);
    statement.bindStringOrNull(4 + start, model.route != null ? model.route : null);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, FlowVehicle model) {
    // Positions 1 to 4 fill the SET list and position 5 fills the WHERE clause, so the row updated
    // is the one whose id equals model.id.
    statement.bindStringOrNull(1, model.id != null ? model.id : null);
    statement.bindStringOrNull(2, model.plateNumber != null ? model.plateNumber : null);
    statement.bindNumberOrNull(3, model.foxId != null ? model.foxId : null);
    statement.bindStringOrNull(4, model.route != null ? model.route : null);
    statement.bindStringOrNull(5, model.id != null ? model.id : null);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, FlowVehicle model) {
    // Only the primary key is bound, matching the single placeholder in getDeleteStatementQuery.
    statement.bindStringOrNull(1, model.id != null ? model.id : null);
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `FlowVehicle`(`id`,`plateNumber`,`foxId`,`route_id`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `FlowVehicle` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // The foreign key ties route_id to the route table's id with cascading update and delete, and
    // because it is deferred the check runs at commit, not per statement. plateNumber is NOT NULL
    // here even though the binders allow null, so SQLite rejects such a row.
    return "CREATE TABLE IF NOT EXISTS `FlowVehicle`(`id` TEXT, `plateNumber` TEXT NOT NULL, `foxId` INTEGER, `route_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`route_id`) REFERENCES "
     + FlowManager.getTableName(FlowRoute.class) + "(`id`) ON UPDATE CASCADE ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED);";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `FlowVehicle` SET `id`=?,`plateNumber`=?,`foxId`=?,`route_id`=? WHERE `id`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, FlowVehicle model) {
    model.id = cursor.getStringOrDefault("id");
    model.plateNumber = cursor.getStringOrDefault("plateNumber");
    // A missing or NULL foxId column leaves the field null rather than 0.
    model.foxId = cursor.getLongOrDefault("foxId", null);
    model.route = cursor.getStringOrDefault("route_id");
  }

  @Override
  public final boolean exists(FlowVehicle model, DatabaseWrapper wrapper) {
    // Counts rows whose id matches the model's id, using the same clause that identifies the row
    // for other operations.
    return SQLite.selectCountOf().from(FlowVehicle.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(FlowVehicle model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(ID_COLUMN.eq(model.id));
    return clause;
  }
}
