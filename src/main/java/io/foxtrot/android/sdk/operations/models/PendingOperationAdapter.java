/*
 * Maps FlowPendingOperation objects to and from the FlowPendingOperation SQLite table for the
 * DBFlow library, which calls the overriding methods when it inserts, updates, deletes, loads or
 * checks a row. Each override delegates to a public helper below. Every helper and query string
 * lists the eight columns in the same order as allColumnProperties, so a column that is added or
 * moved has to change in all of them together. Rows are identified by the id column alone: the
 * delete and update statements and the existence check all match on it.
 */
package io.foxtrot.android.sdk.operations.models;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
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

public final class PendingOperationAdapter extends ModelAdapter<FlowPendingOperation> {
    /**
     * Each property names one column of the table. These names must match the column names in the
     * query strings below.
     */
    public static final Property<String> idProperty = new Property<>(FlowPendingOperation.class,
            "id");
    public static final Property<Integer> versionProperty = new Property<>(FlowPendingOperation
            .class, "version");
    public static final Property<String> queueGroupProperty = new Property<>
            (FlowPendingOperation.class,
            "queueGroup");
    public static final Property<String> operationProperty = new Property<>
            (FlowPendingOperation.class,
            "operation");
    public static final Property<Long> sequenceProperty = new Property<>(FlowPendingOperation.class
            , "sequence");
    public static final Property<String> parametersJsonProperty = new Property<>
            (FlowPendingOperation.class, "parametersJson");
    public static final Property<String> authTokenJsonProperty = new Property<>
            (FlowPendingOperation.class, "authTokenJson");
    public static final Property<Integer> numRetryProperty = new Property<>
            (FlowPendingOperation.class, "numRetry");

    /**
     * This order is the canonical column order. getAllColumnProperties returns this array itself,
     * so all callers share one instance.
     */
    public static final IProperty[] allColumnProperties = {
            idProperty,
            versionProperty,
            queueGroupProperty,
            operationProperty,
            sequenceProperty,
            parametersJsonProperty,
            authTokenJsonProperty,
            numRetryProperty
    };

    /**
     * Index on the queue group column.
     */
    public static final IndexProperty<FlowPendingOperation> queueGroupIndex =
            new IndexProperty<>("pendingOpQueueGrpIdx", false, FlowPendingOperation.class,
                    queueGroupProperty);

    public PendingOperationAdapter(DatabaseDefinition database) {
        super(database);
    }

    @Override
    public final Class<FlowPendingOperation> getModelClass() {
        return FlowPendingOperation.class;
    }

    @Override
    public final FlowPendingOperation newInstance() {
        return new FlowPendingOperation();
    }

    /**
     * The name can be given with or without backticks, because quoteIfNeeded wraps a plain name:
     * "sequence" becomes "`sequence`" and returns sequenceProperty. Any name that is not one of
     * the eight columns, including another table's column, throws IllegalArgumentException rather
     * than returning null.
     */
    @Override
    public final Property getProperty(String name) {
        switch (QueryBuilder.quoteIfNeeded(name)) {
            case "`id`":
                return idProperty;
            case "`version`":
                return versionProperty;
            case "`queueGroup`":
                return queueGroupProperty;
            case "`operation`":
                return operationProperty;
            case "`sequence`":
                return sequenceProperty;
            case "`parametersJson`":
                return parametersJsonProperty;
            case "`authTokenJson`":
                return authTokenJsonProperty;
            case "`numRetry`":
                return numRetryProperty;
            default:
                throw new IllegalArgumentException(
                        "Invalid column name passed. Ensure you are calling the correct table's "
                                + "column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return allColumnProperties;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, FlowPendingOperation model) {
        fillContentValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, FlowPendingOperation model,
                                              int start) {
        bindInsertStatement(statement, model, start);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, FlowPendingOperation model) {
        bindUpdateStatement(statement, model);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement,
                                              FlowPendingOperation model) {
        bindDeleteStatement(statement, model);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, FlowPendingOperation model) {
        readFromCursor(cursor, model);
    }

    @Override
    public final boolean exists(FlowPendingOperation model, DatabaseWrapper wrapper) {
        return checkExists(model, wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(FlowPendingOperation model) {
        return buildPrimaryCondition(model);
    }

    /**
     * The placeholders follow allColumnProperties order; bindInsertStatement fills them at
     * positions start+1 through start+8.
     */
    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `FlowPendingOperation`(`id`,`version`,`queueGroup`,`operation`," +
                "`sequence`,`parametersJson`,`authTokenJson`,`numRetry`) VALUES " +
                "(?,?,?,?,?,?,?,?)";
    }

    /**
     * Keys carry backticks to match the quoted column names used elsewhere in the adapter; null
     * fields are put as null values.
     */
    public final void fillContentValues(ContentValues values, FlowPendingOperation model) {
        values.put("`id`", model.id);
        values.put("`version`", model.version);
        values.put("`queueGroup`", model.queueGroup);
        values.put("`operation`", model.operation);
        values.put("`sequence`", model.sequence);
        values.put("`parametersJson`", model.parametersJson);
        values.put("`authTokenJson`", model.authTokenJson);
        values.put("`numRetry`", model.numRetry);
    }

    /**
     * start is the number of placeholders already used before this row. With start 0, id goes to
     * position 1 and numRetry to 8; with start 8, they go to 9 and 16. The OrNull binders bind SQL
     * NULL for a null field, which the table's NOT NULL columns reject when the statement runs.
     */
    public final void bindInsertStatement(DatabaseStatement statement, FlowPendingOperation model
            , int start) {
        statement.bindStringOrNull(start + 1, model.id);
        statement.bindNumberOrNull(start + 2, model.version);
        statement.bindStringOrNull(start + 3, model.queueGroup);
        statement.bindStringOrNull(start + 4, model.operation);
        statement.bindNumberOrNull(start + 5, model.sequence);
        statement.bindStringOrNull(start + 6, model.parametersJson);
        statement.bindStringOrNull(start + 7, model.authTokenJson);
        statement.bindNumberOrNull(start + 8, model.numRetry);
    }

    /**
     * Positions 1 to 8 set every column, including id, from the model. Position 9 fills the WHERE
     * id=? clause with the same id, so the row is located by its current id and the id value is
     * written back unchanged.
     */
    public final void bindUpdateStatement(DatabaseStatement statement, FlowPendingOperation model) {
        statement.bindStringOrNull(1, model.id);
        statement.bindNumberOrNull(2, model.version);
        statement.bindStringOrNull(3, model.queueGroup);
        statement.bindStringOrNull(4, model.operation);
        statement.bindNumberOrNull(5, model.sequence);
        statement.bindStringOrNull(6, model.parametersJson);
        statement.bindStringOrNull(7, model.authTokenJson);
        statement.bindNumberOrNull(8, model.numRetry);
        statement.bindStringOrNull(9, model.id);
    }

    public final void bindDeleteStatement(DatabaseStatement statement, FlowPendingOperation model) {
        statement.bindStringOrNull(1, model.id);
    }

    /**
     * Deletes at most one row, since id is the primary key; bindDeleteStatement supplies its one
     * placeholder.
     */
    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `FlowPendingOperation` WHERE `id`=?";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `FlowPendingOperation` SET `id`=?,`version`=?,`queueGroup`=?," +
                "`operation`=?,`sequence`=?,`parametersJson`=?,`authTokenJson`=?,`numRetry`=? " +
                "WHERE `id`=?";
    }

    /**
     * Reads by column name, not position, so the cursor's column order does not matter. A missing
     * or NULL column leaves the field null, because the string getters default to null and null is
     * passed as the default for the numeric ones.
     */
    public final void readFromCursor(FlowCursor cursor, FlowPendingOperation model) {
        model.id = cursor.getStringOrDefault("id");
        model.version = cursor.getIntOrDefault("version", null);
        model.queueGroup = cursor.getStringOrDefault("queueGroup");
        model.operation = cursor.getStringOrDefault("operation");
        model.sequence = cursor.getLongOrDefault("sequence", null);
        model.parametersJson = cursor.getStringOrDefault("parametersJson");
        model.authTokenJson = cursor.getStringOrDefault("authTokenJson");
        model.numRetry = cursor.getIntOrDefault("numRetry", null);
    }

    /**
     * Counts the rows matching buildPrimaryCondition, so true means a row with this id is already
     * stored.
     */
    public final boolean checkExists(FlowPendingOperation model, DatabaseWrapper wrapper) {
        return SQLite.selectCountOf().from(FlowPendingOperation.class).where
                (buildPrimaryCondition(model)).hasData(wrapper);
    }

    @Override
    public final String getTableName() {
        return "`FlowPendingOperation`";
    }

    /**
     * Builds the single condition id = model.id, shared by checkExists and
     * getPrimaryConditionClause.
     */
    public final OperatorGroup buildPrimaryCondition(FlowPendingOperation model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(idProperty.eq(model.id));
        return clause;
    }

    /**
     * Every column except id is NOT NULL, and id is the primary key. IF NOT EXISTS makes the
     * statement do nothing when the table already exists, so changes to these columns do not alter
     * a table created earlier.
     */
    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `FlowPendingOperation`(`id` TEXT, `version` INTEGER " +
                "NOT NULL, `queueGroup` TEXT NOT NULL, `operation` TEXT NOT NULL, `sequence` " +
                "INTEGER NOT NULL, `parametersJson` TEXT NOT NULL, `authTokenJson` TEXT NOT" +
                " NULL, `numRetry` INTEGER NOT NULL, PRIMARY KEY(`id`))";
    }
}
