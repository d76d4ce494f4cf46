/*
 * Maps FlowDelivery objects to and from the `FlowDelivery` SQLite table through DBFlow's
 * ModelAdapter. Static Property objects name the five columns. The bind methods push a delivery's
 * fields into ContentValues or prepared-statement slots, in the same column order as the SQL
 * strings at the bottom, and readFromCursor does the reverse. Every save, insert, update and
 * delete override first runs the parent operation on the delivery row, then repeats the same
 * operation on each FlowDeliveryAttempt returned by getAttempts. Rows are keyed by the caller-set
 * text id column.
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

public final class FlowDeliveryAdapter extends ModelAdapter {
    /**
     * Property for the text `id` column, which is the primary key and the value matched by
     * primaryKeyClause and by the update and delete WHERE clauses.
     */
    public static final Property<String> deliveryId;

    public static final Property<Long> foxId;

    public static final Property<String> waypointId;

    public static final Property<String> product;

    public static final Property<Double> quantity;

    /**
     * All five columns, in the order used by the INSERT column list and by bind slots 1 to 5; keep
     * these three in step when adding a column.
     */
    public static final IProperty[] allColumns;

    public static final IndexProperty<FlowDelivery> foxIdIndex;

    public static final IndexProperty<FlowDelivery> waypointIdIndex;

    static {
        deliveryId = new Property<String>(FlowDelivery.class, "id");
        foxId = new Property<Long>(FlowDelivery.class, "foxId");
        waypointId = new Property<String>(FlowDelivery.class, "waypoint_id");
        product = new Property<String>(FlowDelivery.class, "product");
        quantity = new Property<Double>(FlowDelivery.class, "quantity");

        // Built only after the five properties are assigned; moved earlier, the array would hold
        // nulls, because static fields start out null.
        allColumns = new IProperty[] {deliveryId,
                foxId,
                waypointId,
                product,
                quantity
        };

        // Both indexes are non-unique (false), so several deliveries may share a foxId or a
        // waypoint_id; each indexes a single column property defined above.
        foxIdIndex = new IndexProperty<FlowDelivery>("deliveryFoxIdIndex", false, FlowDelivery.class, FlowDeliveryAdapter.foxId);
        waypointIdIndex = new IndexProperty<FlowDelivery>("deliveryWpIdIndex", false, FlowDelivery.class, FlowDeliveryAdapter.waypointId);
    }

    public FlowDeliveryAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<FlowDelivery> getModelClass() {
        return FlowDelivery.class;
    }

    @Override
    public final String getTableName() {
        return "`FlowDelivery`";
    }

    public final FlowDelivery createInstance() {
        return new FlowDelivery();
    }

    @Override
    public final Object newInstance() {
        return createInstance();
    }

    @Override
    public final Property getProperty(String str) {
        // Quotes the name with backticks first, so "quantity" and "`quantity`" both become
        // "`quantity`" and return quantity. A name not listed here, such as another table's
        // column, throws IllegalArgumentException.
        switch (QueryBuilder.quoteIfNeeded(str)) {
            case "`id`": {
                return deliveryId;
            }
            case "`foxId`": {
                return foxId;
            }
            case "`waypoint_id`": {
                return waypointId;
            }
            case "`product`": {
                return product;
            }
            case "`quantity`": {
                return quantity;
            }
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
     * Copies all five fields, id included, because id is a text key set by the caller and not
     * assigned by the table; the model field waypoint feeds the waypoint_id column.
     */
    public final void bindValues(ContentValues contentValues, FlowDelivery flowDelivery) {
        contentValues.put("`id`", flowDelivery.id);
        contentValues.put("`foxId`", flowDelivery.foxId);
        contentValues.put("`waypoint_id`", flowDelivery.waypoint);
        contentValues.put("`product`", flowDelivery.product);
        contentValues.put("`quantity`", flowDelivery.quantity);
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, Object model) {
        bindValues(contentValues, (FlowDelivery) model);
    }

    /**
     * Fills the five INSERT placeholders shifted by startBindArg; with startBindArg 0, id goes to
     * slot 1 and quantity to slot 5, matching getCompiledStatementQuery. Null fields are bound as
     * SQL NULL.
     */
    public final void bindInsertArgs(DatabaseStatement databaseStatement, FlowDelivery flowDelivery, int startBindArg) {
        databaseStatement.bindStringOrNull(startBindArg + 1, flowDelivery.id);
        databaseStatement.bindNumberOrNull(startBindArg + 2, flowDelivery.foxId);
        databaseStatement.bindStringOrNull(startBindArg + 3, flowDelivery.waypoint);
        databaseStatement.bindStringOrNull(startBindArg + 4, flowDelivery.product);
        databaseStatement.bindDoubleOrNull(startBindArg + 5, flowDelivery.quantity);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, Object model, int startBindArg) {
        bindInsertArgs(databaseStatement, (FlowDelivery) model, startBindArg);
    }

    /**
     * Slots 1 to 5 set every column and slot 6 repeats the id for WHERE `id`=?, so the row updated
     * is the one whose key equals the delivery's current id.
     */
    public final void bindAllArgs(DatabaseStatement databaseStatement, FlowDelivery flowDelivery) {
        databaseStatement.bindStringOrNull(1, flowDelivery.id);
        databaseStatement.bindNumberOrNull(2, flowDelivery.foxId);
        databaseStatement.bindStringOrNull(3, flowDelivery.waypoint);
        databaseStatement.bindStringOrNull(4, flowDelivery.product);
        databaseStatement.bindDoubleOrNull(5, flowDelivery.quantity);
        databaseStatement.bindStringOrNull(6, flowDelivery.id);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, Object model) {
        bindAllArgs(databaseStatement, (FlowDelivery) model);
    }

    /**
     * Only the key is bound, filling the single placeholder of getDeleteStatementQuery.
     */
    public final void bindDeleteArgs(DatabaseStatement databaseStatement, FlowDelivery flowDelivery) {
        databaseStatement.bindStringOrNull(1, flowDelivery.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, Object model) {
        bindDeleteArgs(databaseStatement, (FlowDelivery) model);
    }

    @Override
    public final String getCreationQuery() {
        // product and quantity are NOT NULL, so a delivery with either unset is rejected by
        // SQLite. The waypoint_id foreign key cascades updates and deletes from the FlowWaypoint
        // table and is checked only at commit because it is deferred.
        return "CREATE TABLE IF NOT EXISTS `FlowDelivery`"
                + "(`id` TEXT,"
                + " `foxId` INTEGER,"
                + " `waypoint_id` TEXT,"
                + " `product` TEXT NOT NULL,"
                + " `quantity` REAL NOT NULL,"
                + " PRIMARY KEY(`id`), FOREIGN KEY(`waypoint_id`) REFERENCES " + FlowManager.getTableName(FlowWaypoint.class) + "(`id`) ON UPDATE CASCADE ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED);";
    }

    /**
     * Columns are read by name, so their order in the cursor does not matter; foxId and quantity
     * fall back to null when their column is absent or NULL.
     */
    public final void readFromCursor(FlowCursor cursor, FlowDelivery flowDelivery) {
        flowDelivery.id = cursor.getStringOrDefault("id");
        flowDelivery.foxId = cursor.getLongOrDefault("foxId", null);
        flowDelivery.waypoint = cursor.getStringOrDefault("waypoint_id");
        flowDelivery.product = cursor.getStringOrDefault("product");
        flowDelivery.quantity = cursor.getDoubleOrDefault("quantity", null);
        // Loads the attempts relation along with the delivery
        flowDelivery.getAttempts();
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, Object model) {
        readFromCursor(flowCursor, (FlowDelivery) model);
    }

    public final boolean existsInDb(FlowDelivery flowDelivery, DatabaseWrapper databaseWrapper) {
        // Counts rows whose id equals the delivery's id and returns true when at least one is
        // found.
        return SQLite.selectCountOf().from(FlowDelivery.class).where(primaryKeyClause(flowDelivery)).hasData(databaseWrapper);
    }

    @Override
    public final boolean exists(Object model, DatabaseWrapper databaseWrapper) {
        return existsInDb((FlowDelivery) model, databaseWrapper);
    }

    public final OperatorGroup primaryKeyClause(FlowDelivery flowDelivery) {
        OperatorGroup operatorGroup = OperatorGroup.clause();
        operatorGroup.and(deliveryId.eq(flowDelivery.id));
        return operatorGroup;
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(Object model) {
        return primaryKeyClause((FlowDelivery) model);
    }

    /**
     * Deletes the delivery row, then each attempt, then clears the attempts field. The return
     * value reflects only the delivery delete; the attempts' results are ignored.
     */
    public final boolean deleteWithAttempts(FlowDelivery flowDelivery) {
        boolean delete = super.delete(flowDelivery);
        if (flowDelivery.getAttempts() != null) {
            for (FlowDeliveryAttempt attempt: flowDelivery.getAttempts()) {
                attempt.delete();
            }
        }
        flowDelivery.attempts = null;
        return delete;
    }

    /**
     * Same sequence as the one-argument form, but every delete runs on the given wrapper, so the
     * delivery and its attempts share the connection or transaction the caller supplied.
     */
    public final boolean deleteWithAttempts(FlowDelivery flowDelivery, DatabaseWrapper databaseWrapper) {
        boolean delete = super.delete(flowDelivery, databaseWrapper);
        if (flowDelivery.getAttempts() != null) {
            for (FlowDeliveryAttempt attempt: flowDelivery.getAttempts()) {
                attempt.delete(databaseWrapper);
            }
        }
        flowDelivery.attempts = null;
        return delete;
    }

    @Override
    public final boolean delete(Object obj) {
        return deleteWithAttempts((FlowDelivery) obj);
    }

    @Override
    public final boolean delete(Object obj, DatabaseWrapper databaseWrapper) {
        return deleteWithAttempts((FlowDelivery) obj, databaseWrapper);
    }

    /**
     * Saves the delivery row, then each attempt in list order; a null list writes only the
     * delivery, and the result is the delivery's save result alone.
     */
    public final boolean saveWithAttempts(FlowDelivery flowDelivery) {
        boolean save = super.save(flowDelivery);
        if (flowDelivery.getAttempts() != null) {
            for (FlowDeliveryAttempt attempt: flowDelivery.getAttempts()) {
                attempt.save();
            }
        }
        return save;
    }

    /**
     * Returns the value from the parent insert of the delivery row; the results of the attempt
     * inserts are discarded.
     */
    public final long insertWithAttempts(FlowDelivery flowDelivery) {
        long insert = super.insert(flowDelivery);
        if (flowDelivery.getAttempts() != null) {
            for (FlowDeliveryAttempt attempt: flowDelivery.getAttempts()) {
                attempt.insert();
            }
        }
        return insert;
    }

    /**
     * Updates the delivery row, then each attempt; only the delivery's update result is returned.
     */
    public final boolean updateWithAttempts(FlowDelivery flowDelivery) {
        boolean update = super.update(flowDelivery);
        if (flowDelivery.getAttempts() != null) {
            for (FlowDeliveryAttempt attempt: flowDelivery.getAttempts()) {
                attempt.update();
            }
        }
        return update;
    }

    @Override
    public final boolean save(Object obj) {
        return saveWithAttempts((FlowDelivery) obj);
    }

    @Override
    public final long insert(Object obj) {
        return insertWithAttempts((FlowDelivery) obj);
    }

    @Override
    public final boolean update(Object obj) {
        return updateWithAttempts((FlowDelivery) obj);
    }

    /**
     * The wrapper variants below run the delivery and every attempt through the same
     * DatabaseWrapper, in the same delivery-first order as the forms above.
     */
    public final boolean saveWithAttempts(FlowDelivery flowDelivery, DatabaseWrapper databaseWrapper) {
        boolean save = super.save(flowDelivery, databaseWrapper);
        if (flowDelivery.getAttempts() != null) {
            for (FlowDeliveryAttempt attempt: flowDelivery.getAttempts()) {
                attempt.save(databaseWrapper);
            }
        }
        return save;
    }

    public final long insertWithAttempts(FlowDelivery flowDelivery, DatabaseWrapper databaseWrapper) {
        long insert = super.insert(flowDelivery, databaseWrapper);
        if (flowDelivery.getAttempts() != null) {
            for (FlowDeliveryAttempt attempt: flowDelivery.getAttempts()) {
                attempt.insert(databaseWrapper);
            }
        }
        return insert;
    }

    public final boolean updateWithAttempts(FlowDelivery flowDelivery, DatabaseWrapper databaseWrapper) {
        boolean update = super.update(flowDelivery, databaseWrapper);
        if (flowDelivery.getAttempts() != null) {
            for (FlowDeliveryAttempt attempt: flowDelivery.getAttempts()) {
                attempt.update(databaseWrapper);
            }
        }
        return update;
    }

    @Override
    public final boolean update(Object obj, DatabaseWrapper databaseWrapper) {
        return updateWithAttempts((FlowDelivery) obj, databaseWrapper);
    }

    @Override
    public final long insert(Object obj, DatabaseWrapper databaseWrapper) {
        return insertWithAttempts((FlowDelivery) obj, databaseWrapper);
    }

    @Override
    public final boolean save(Object obj, DatabaseWrapper databaseWrapper) {
        return saveWithAttempts((FlowDelivery) obj, databaseWrapper);
    }

    @Override
    public final String getCompiledStatementQuery() {
        // bindInsertArgs fills these placeholders in this exact column order, so changing one
        // requires changing the other.
        return "INSERT INTO `FlowDelivery`(`id`,`foxId`,`waypoint_id`,`product`,`quantity`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Because id appears in SET, the key itself can be rewritten; the sixth placeholder, bound
        // by bindAllArgs, is the id used to find the row.
        return "UPDATE `FlowDelivery` SET `id`=?,`foxId`=?,`waypoint_id`=?,`product`=?,`quantity`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `FlowDelivery` WHERE `id`=?";
    }
}
