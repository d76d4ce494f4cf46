/*
 * Tells DBFlow how to create, insert, update, delete and load TemporalRouteMeta rows. Insert binds
 * only the three data columns and then receives the generated id through updateAutoIncrement.
 * Update and delete find the row by id, and exists treats a null id as unsaved, so a new meta is
 * inserted and a saved one is updated. Every bind method shares bindToInsertStatement and shifts
 * its positions with a start offset.
 */
package io.foxtrot.android.sdk.models.route;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Maps TemporalRouteMeta to the `TemporalRouteMeta` table, whose integer `id` is assigned by
 * SQLite AUTOINCREMENT. Column order is the same in ALL_COLUMNS, the SQL and the bind methods.
 */
public final class TemporalRouteMetaAdapter extends ModelAdapter<TemporalRouteMeta> {
  /**
   * Property objects used in queries, such as the id condition in getPrimaryConditionClause.
   */
  public static final Property<Long> ID = new Property<>(TemporalRouteMeta.class, "id");

  public static final Property<String> CLIENT_ID = new Property<>(TemporalRouteMeta.class, "clientId");

  public static final Property<Integer> ROUTE_VERSION = new Property<>(TemporalRouteMeta.class, "routeVersion");

  public static final Property<Long> TIMESTAMP = new Property<>(TemporalRouteMeta.class, "timestamp");

  public static final IProperty[] ALL_COLUMNS = new IProperty[]{ID, CLIENT_ID, ROUTE_VERSION, TIMESTAMP};

  public TemporalRouteMetaAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<TemporalRouteMeta> getModelClass() {
    return TemporalRouteMeta.class;
  }

  @Override
  public final String getTableName() {
    return "`TemporalRouteMeta`";
  }

  @Override
  public final TemporalRouteMeta newInstance() {
    return new TemporalRouteMeta();
  }

  @Override
  public final Property getProperty(String name) {
    // Names are quoted first, so 'id' and '`id`' both match; any other name throws.
    switch (QueryBuilder.quoteIfNeeded(name)) {
      case "`id`":
        return ID;
      case "`clientId`":
        return CLIENT_ID;
      case "`routeVersion`":
        return ROUTE_VERSION;
      case "`timestamp`":
        return TIMESTAMP;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMNS;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final void updateAutoIncrement(TemporalRouteMeta model, Number id) {
    // Called after an insert with the id SQLite assigned, so the model can later be updated or
    // deleted by that id.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(TemporalRouteMeta model) {
    return model.id;
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
    return "CREATE TABLE IF NOT EXISTS `TemporalRouteMeta`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `clientId` TEXT, `routeVersion` INTEGER, `timestamp` INTEGER)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Binds all four columns including id, through bindToStatement.
    return "INSERT INTO `TemporalRouteMeta`(`id`,`clientId`,`routeVersion`,`timestamp`) VALUES (?,?,?,?)";
  }

  /**
   * Leaves `id` out, so SQLite assigns it.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `TemporalRouteMeta`(`clientId`,`routeVersion`,`timestamp`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Five parameters: the four columns, then the id again for the WHERE clause.
    return "UPDATE `TemporalRouteMeta` SET `id`=?,`clientId`=?,`routeVersion`=?,`timestamp`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `TemporalRouteMeta` WHERE `id`=?";
  }

  @Override
  public final void bindToInsertValues(ContentValues values, TemporalRouteMeta model) {
    // Column names are quoted as in the SQL, and a null field is put as null.
    values.put("`clientId`", model.clientId);
    values.put("`routeVersion`", model.routeVersion);
    values.put("`timestamp`", model.timestamp);
  }

  @Override
  public final void bindToContentValues(ContentValues values, TemporalRouteMeta model) {
    // Adds id to the insert values, for writes that keep the existing id.
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  /**
   * The three non-id columns at start+1 to start+3.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, TemporalRouteMeta model, int start) {
    // Example: start 0 binds positions 1 to 3 of the insert query, while start 1 binds positions 2
    // to 4, after the id.
    statement.bindStringOrNull(1 + start, model.clientId);
    statement.bindNumberOrNull(2 + start, model.routeVersion);
    statement.bindNumberOrNull(3 + start, model.timestamp);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, TemporalRouteMeta model) {
    statement.bindNumberOrNull(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, TemporalRouteMeta model) {
    statement.bindNumberOrNull(1, model.id);
    bindToInsertStatement(statement, model, 1);
    // Position 5 is the WHERE id, after the id and the three columns at positions 1 to 4.
    statement.bindNumberOrNull(5, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, TemporalRouteMeta model) {
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, TemporalRouteMeta model) {
    // Null columns load as null, since null is the default passed for each number.
    model.id = cursor.getLongOrDefault("id", null);
    model.clientId = cursor.getStringOrDefault("clientId");
    model.routeVersion = cursor.getIntOrDefault("routeVersion", null);
    model.timestamp = cursor.getLongOrDefault("timestamp", null);
  }

  /**
   * A meta without an id has never been saved.
   */
  @Override
  public final boolean exists(TemporalRouteMeta model, DatabaseWrapper wrapper) {
    // The null check comes first, so an unsaved meta needs no query and never builds an id
    // condition with null.
    return model.id != null && SQLite.selectCountOf().from(TemporalRouteMeta.class)
        .where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(TemporalRouteMeta model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The id alone identifies a row.
    clause.and(ID.eq(model.id));
    return clause;
  }
}
