/*
 * Tells DBFlow how to create, insert, update, delete and load FlowDriver rows: the SQL strings
 * give statement shapes, and the bind methods fill their placeholders from the model's
 * package-private fields. Inserts use either ContentValues or a compiled statement; updates and
 * deletes find the row through the same WHERE `id`=? clause, and exists counts rows matching
 * getPrimaryConditionClause. Reading back goes through loadFromCursor by column name, so it does
 * not depend on column order.
 */
package io.foxtrot.android.sdk.models;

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
 * Maps FlowDriver to the `FlowDriver` table, keyed by the driver id. Column order is the same in
 * ALL_COLUMNS, the SQL and the bind methods.
 */
public final class FlowDriverAdapter extends ModelAdapter<FlowDriver> {
  /**
   * Each Property names a FlowDriver column for DBFlow query building, e.g. ID.eq in the primary
   * clause.
   */
  public static final Property<String> ID = new Property<>(FlowDriver.class, "id");

  public static final Property<String> NAME = new Property<>(FlowDriver.class, "name");

  public static final Property<String> AUTH_TOKEN = new Property<>(FlowDriver.class, "authToken");

  public static final Property<String> PUBSUB_CHANNEL = new Property<>(FlowDriver.class, "pubsubChannel");

  public static final Property<String> DC_EXT_ID = new Property<>(FlowDriver.class, "dcExtId");

  public static final Property<String> UNIQUE_KEY_HASH = new Property<>(FlowDriver.class, "uniqueKeyHash");

  /**
   * Adding a column means changing this array, the creation query, both statement queries, the
   * bind methods, loadFromCursor and getProperty together.
   */
  public static final IProperty[] ALL_COLUMNS = new IProperty[]{ID, NAME, AUTH_TOKEN, PUBSUB_CHANNEL, DC_EXT_ID, UNIQUE_KEY_HASH};

  public FlowDriverAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<FlowDriver> getModelClass() {
    return FlowDriver.class;
  }

  @Override
  public final String getTableName() {
    return "`FlowDriver`";
  }

  @Override
  public final FlowDriver newInstance() {
    return new FlowDriver();
  }

  @Override
  public final Property getProperty(String name) {
    // Names are normalized through quoteIfNeeded, so the bare and the backtick-quoted form of a
    // column both match; any other name throws.
    switch (QueryBuilder.quoteIfNeeded(name)) {
      case "`id`":
        return ID;
      case "`name`":
        return NAME;
      case "`authToken`":
        return AUTH_TOKEN;
      case "`pubsubChannel`":
        return PUBSUB_CHANNEL;
      case "`dcExtId`":
        return DC_EXT_ID;
      case "`uniqueKeyHash`":
        return UNIQUE_KEY_HASH;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMNS;
  }

  @Override
  public final String getCreationQuery() {
    // Every column is TEXT to match the String fields, with id alone as primary key; IF NOT EXISTS
    // leaves an existing table as it is.
    return "CREATE TABLE IF NOT EXISTS `FlowDriver`(`id` TEXT, `name` TEXT, `authToken` TEXT, `pubsubChannel` TEXT, `dcExtId` TEXT, `uniqueKeyHash` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Six placeholders in ALL_COLUMNS order, filled by bindToInsertStatement at positions start+1
    // to start+6.
    return "INSERT INTO `FlowDriver`(`id`,`name`,`authToken`,`pubsubChannel`,`dcExtId`,`uniqueKeyHash`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // The SET list rewrites id with the model's own id, so the key is unchanged; if no row has
    // that id, nothing is updated.
    return "UPDATE `FlowDriver` SET `id`=?,`name`=?,`authToken`=?,`pubsubChannel`=?,`dcExtId`=?,`uniqueKeyHash`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `FlowDriver` WHERE `id`=?";
  }

  @Override
  public final void bindToInsertValues(ContentValues values, FlowDriver model) {
    // ContentValues keys carry the backticks of the quoted column names; null fields are put as
    // SQL NULL.
    values.put("`id`", model.id);
    values.put("`name`", model.name);
    values.put("`authToken`", model.authToken);
    values.put("`pubsubChannel`", model.pubsubChannel);
    values.put("`dcExtId`", model.dcExtId);
    values.put("`uniqueKeyHash`", model.uniqueKeyHash);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, FlowDriver model, int start) {
    // start shifts positions when a statement has leading placeholders; with start 0, id binds to
    // 1 and uniqueKeyHash to 6, and bindStringOrNull binds NULL for an absent value such as a
    // missing dcExtId.
    statement.bindStringOrNull(1 + start, model.id);
    statement.bindStringOrNull(2 + start, model.name);
    statement.bindStringOrNull(3 + start, model.authToken);
    statement.bindStringOrNull(4 + start, model.pubsubChannel);
    statement.bindStringOrNull(5 + start, model.dcExtId);
    statement.bindStringOrNull(6 + start, model.uniqueKeyHash);
  }

  /**
   * Positions 1 to 6 fill the SET list and 7 the WHERE key.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, FlowDriver model) {
    bindToInsertStatement(statement, model, 0);
    statement.bindStringOrNull(7, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, FlowDriver model) {
    // The id fills the delete query's single placeholder.
    statement.bindStringOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, FlowDriver model) {
    // Columns are looked up by name; a NULL column gives null, which the model's getters expose as
    // an empty Optional.
    model.id = cursor.getStringOrDefault("id");
    model.name = cursor.getStringOrDefault("name");
    model.authToken = cursor.getStringOrDefault("authToken");
    model.pubsubChannel = cursor.getStringOrDefault("pubsubChannel");
    model.dcExtId = cursor.getStringOrDefault("dcExtId");
    model.uniqueKeyHash = cursor.getStringOrDefault("uniqueKeyHash");
  }

  @Override
  public final boolean exists(FlowDriver model, DatabaseWrapper wrapper) {
    // True when at least one row has this model's id.
    return SQLite.selectCountOf().from(FlowDriver.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(FlowDriver model) {
    // Only id takes part, so two models with the same id count as the same row.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(ID.eq(model.id));
    return clause;
  }
}
