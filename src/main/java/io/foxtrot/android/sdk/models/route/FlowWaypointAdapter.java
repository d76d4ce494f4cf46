/*
 * Maps FlowWaypoint objects to rows of the FlowWaypoint SQLite table through DBFlow's ModelAdapter
 * contract. It supplies the table's create, insert, update and delete SQL, binds model fields to
 * statement parameters or ContentValues in one fixed column order, and reads rows back from a
 * cursor. The eta Date is stored as a number through a DateConverter taken from the database
 * holder at construction. Static Property objects describe each column for query building, and the
 * eta property reaches that converter by looking the adapter up through FlowManager. Every save,
 * insert, update and delete call on the adapter is routed to a WithChildren method that writes the
 * waypoint row first and then repeats the same operation on each delivery and operating-hours
 * child.
 */
package io.foxtrot.android.sdk.models.route;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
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

public final class FlowWaypointAdapter extends ModelAdapter<FlowWaypoint> {
    /**
     * Holds reference to {@link TypeConverter} for {@link DateConverter}.
     */
    private final DateConverter typeConverterDateConverter;

    /**
     * The holder returns the converter registered for Date, and the cast assumes it is a
     * DateConverter; any other converter class registered for Date makes construction throw
     * ClassCastException.
     */
    public FlowWaypointAdapter(@NonNull DatabaseHolder holder, @NonNull DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    @NonNull
    public final Class<FlowWaypoint> getModelClass() {
        return FlowWaypoint.class;
    }

    @Override
    @NonNull
    public final String getTableName() {
        // The name carries backticks, the same quoting used for the table and its columns in every
        // SQL string here.
        return "`FlowWaypoint`";
    }

    @NonNull
    public final FlowWaypoint createFlowWaypoint() {
        // Builds an empty model with no fields set; newInstance uses this when rows are loaded.
        return new FlowWaypoint();
    }

    @Override
    @NonNull
    public final String getCompiledStatementQuery() {
        // The seventeen columns appear in the order that bindInsertStatement binds them and that
        // allColumnProperties lists them, so adding, removing or moving a column means changing
        // all three together.
        return "INSERT INTO `FlowWaypoint`(`id`,`foxId`,`latitude`,`longitude`,`name`,`address`,`customerId`,`eta`,`serviceTimeInSeconds`,`distanceInMetersFromPreviousWaypoint`,`timeInSecondsFromPreviousWaypoint`,`email`,`phone`,`contactName`,`route_id`,`sequence`,`waitingTimeInSeconds`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    @NonNull
    public final String getUpdateStatementQuery() {
        // Placeholders 1 to 17 set every column and placeholder 18 is the WHERE key; both id and
        // the key are bound from model.id, so this statement rewrites id to its current value and
        // cannot move a row to a new primary key.
        return "UPDATE `FlowWaypoint` SET `id`=?,`foxId`=?,`latitude`=?,`longitude`=?,`name`=?,`address`=?,`customerId`=?,`eta`=?,`serviceTimeInSeconds`=?,`distanceInMetersFromPreviousWaypoint`=?,`timeInSecondsFromPreviousWaypoint`=?,`email`=?,`phone`=?,`contactName`=?,`route_id`=?,`sequence`=?,`waitingTimeInSeconds`=? WHERE `id`=?";
    }

    @Override
    @NonNull
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `FlowWaypoint` WHERE `id`=?";
    }

    @Override
    @NonNull
    public final String getCreationQuery() {
        // id is a TEXT primary key, and name, customerId and sequence are NOT NULL, so writing a
        // model with any of those null fails with a constraint error. route_id points at the
        // FlowRoute table's id; the cascades delete or re-key waypoints along with their route,
        // and DEFERRABLE INITIALLY DEFERRED makes SQLite check the reference at commit, so within
        // one transaction a waypoint may be written before its route.
        return "CREATE TABLE IF NOT EXISTS `FlowWaypoint`(`id` TEXT, `foxId` INTEGER, `latitude` REAL, `longitude` REAL, `name` TEXT NOT NULL, `address` TEXT, `customerId` TEXT NOT NULL, `eta` TEXT, `serviceTimeInSeconds` INTEGER, `distanceInMetersFromPreviousWaypoint` INTEGER, `timeInSecondsFromPreviousWaypoint` INTEGER, `email` TEXT, `phone` TEXT, `contactName` TEXT, `route_id` TEXT, `sequence` INTEGER NOT NULL, `waitingTimeInSeconds` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`route_id`) REFERENCES " + FlowManager.getTableName(FlowRoute.class) + "(`id`) ON UPDATE CASCADE ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED);";
    }

    @Override
    public final void bindToInsertStatement(@NonNull DatabaseStatement database, @NonNull FlowWaypoint model,
                                            int start) {
        // The start offset passes straight through, shifting every parameter position.
        bindInsertStatement(database, model, start);
    }

    @Override
    public final void bindToUpdateStatement(@NonNull DatabaseStatement statement, @NonNull FlowWaypoint model) {
        bindUpdateStatement(statement, model);
    }

    @Override
    public final void bindToDeleteStatement(@NonNull DatabaseStatement statement, @NonNull FlowWaypoint model) {
        bindDeleteStatement(statement, model);
    }

    @Override
    @NonNull
    public final IProperty[] getAllColumnProperties() {
        return allColumnProperties;
    }

    @Override
    @NonNull
    public final Property getProperty(@NonNull String columnName) {
        // quoteIfNeeded wraps an unquoted name in backticks, so "eta" and "`eta`" both reach the
        // etaProperty case. Matching is case-sensitive, so "Eta" falls to the default branch.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`id`": {
                return idProperty;
            }
            case "`foxId`": {
                return foxIdProperty;
            }
            case "`latitude`": {
                return latitudeProperty;
            }
            case "`longitude`": {
                return longitudeProperty;
            }
            case "`name`": {
                return nameProperty;
            }
            case "`address`": {
                return addressProperty;
            }
            case "`customerId`": {
                return customerIdProperty;
            }
            case "`eta`": {
                return etaProperty;
            }
            case "`serviceTimeInSeconds`": {
                return serviceTimeInSecondsProperty;
            }
            case "`distanceInMetersFromPreviousWaypoint`": {
                return distanceInMetersFromPreviousWaypointProperty;
            }
            case "`timeInSecondsFromPreviousWaypoint`": {
                return timeInSecondsFromPreviousWaypointProperty;
            }
            case "`email`": {
                return emailProperty;
            }
            case "`phone`": {
                return phoneProperty;
            }
            case "`contactName`": {
                return contactNameProperty;
            }
            case "`route_id`": {
                return routeIdProperty;
            }
            case "`sequence`": {
                return sequenceProperty;
            }
            case "`waitingTimeInSeconds`": {
                return waitingTimeInSecondsProperty;
            }
            default: {
                // Any name not in this table, including a column of another table, throws here
                // rather than returning null.
                throw new IllegalArgumentException(
                        "Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    @NonNull
    public OperatorGroup getPrimaryConditionClause(@NonNull FlowWaypoint model) {
        // The key is the single id column, built by buildPrimaryConditionClause.
        return buildPrimaryConditionClause(model);
    }

    @NonNull
    public static final Property<String> idProperty;

    @NonNull
    public static final Property<Long> foxIdProperty;

    @NonNull
    public static final Property<Double> latitudeProperty;

    @NonNull
    public static final Property<Double> longitudeProperty;

    @NonNull
    public static final Property<String> nameProperty;

    @NonNull
    public static final Property<String> addressProperty;

    @NonNull
    public static final Property<String> customerIdProperty;

    /**
     * The column holds a Long in the database and a Date on the model; conversion goes through
     * typeConverterDateConverter.
     */
    @NonNull
    public static final TypeConvertedProperty<Long, Date> etaProperty;

    @NonNull
    public static final Property<Long> serviceTimeInSecondsProperty;

    @NonNull
    public static final Property<Long> distanceInMetersFromPreviousWaypointProperty;

    @NonNull
    public static final Property<Long> timeInSecondsFromPreviousWaypointProperty;

    @NonNull
    public static final Property<String> emailProperty;

    @NonNull
    public static final Property<String> phoneProperty;

    @NonNull
    public static final Property<String> contactNameProperty;

    @NonNull
    public static final Property<String> routeIdProperty;

    @NonNull
    public static final Property<Integer> sequenceProperty;

    @NonNull
    public static final Property<Long> waitingTimeInSecondsProperty;

    /**
     * Listed in the same column order as the insert statement.
     */
    public static final IProperty[] allColumnProperties;

    /**
     * Built in the static block over foxId alone.
     */
    public static final IndexProperty<FlowWaypoint> foxIdIndexProperty;

    /**
     * Built in the static block over route_id followed by sequence.
     */
    public static final IndexProperty<FlowWaypoint> wpRouteIdSeqIndexProperty;

    static {
        idProperty = new Property<String>((Class<?>) FlowWaypoint.class, "id");
        foxIdProperty = new Property<Long>((Class<?>) FlowWaypoint.class, "foxId");
        latitudeProperty = new Property<Double>((Class<?>) FlowWaypoint.class, "latitude");
        longitudeProperty = new Property<Double>((Class<?>) FlowWaypoint.class, "longitude");
        nameProperty = new Property<String>((Class<?>) FlowWaypoint.class, "name");
        addressProperty = new Property<String>((Class<?>) FlowWaypoint.class, "address");
        customerIdProperty = new Property<String>((Class<?>) FlowWaypoint.class, "customerId");
        // A static field cannot hold the per-instance converter, so this getter looks up the
        // adapter registered for the model class through FlowManager each time it is asked and
        // returns that adapter's converter. It relies on the registered adapter for FlowWaypoint
        // being this class, or the cast fails.
        etaProperty = new TypeConvertedProperty<Long, Date>((Class<?>) FlowWaypoint.class, "eta", true,
                new TypeConvertedProperty.TypeConverterGetter() {
                    @Override
                    public TypeConverter getTypeConverter(Class<?> modelClass) {
                        FlowWaypointAdapter adapter = (FlowWaypointAdapter) FlowManager.getInstanceAdapter(modelClass);
                        return adapter.typeConverterDateConverter;
                    }
                });
        serviceTimeInSecondsProperty = new Property<Long>((Class<?>) FlowWaypoint.class, "serviceTimeInSeconds");
        distanceInMetersFromPreviousWaypointProperty = new Property<Long>((Class<?>) FlowWaypoint.class,
                "distanceInMetersFromPreviousWaypoint");
        timeInSecondsFromPreviousWaypointProperty = new Property<Long>((Class<?>) FlowWaypoint.class,
                "timeInSecondsFromPreviousWaypoint");
        emailProperty = new Property<String>((Class<?>) FlowWaypoint.class, "email");
        phoneProperty = new Property<String>((Class<?>) FlowWaypoint.class, "phone");
        contactNameProperty = new Property<String>((Class<?>) FlowWaypoint.class, "contactName");
        routeIdProperty = new Property<String>((Class<?>) FlowWaypoint.class, "route_id");
        sequenceProperty = new Property<Integer>((Class<?>) FlowWaypoint.class, "sequence");
        waitingTimeInSecondsProperty = new Property<Long>((Class<?>) FlowWaypoint.class, "waitingTimeInSeconds");
        // Order matches the column list of getCompiledStatementQuery.
        allColumnProperties = new IProperty[]{FlowWaypointAdapter.idProperty, FlowWaypointAdapter.foxIdProperty, FlowWaypointAdapter.latitudeProperty, FlowWaypointAdapter.longitudeProperty, FlowWaypointAdapter.nameProperty, FlowWaypointAdapter.addressProperty, FlowWaypointAdapter.customerIdProperty, FlowWaypointAdapter.etaProperty, FlowWaypointAdapter.serviceTimeInSecondsProperty, FlowWaypointAdapter.distanceInMetersFromPreviousWaypointProperty, FlowWaypointAdapter.timeInSecondsFromPreviousWaypointProperty, FlowWaypointAdapter.emailProperty, FlowWaypointAdapter.phoneProperty, FlowWaypointAdapter.contactNameProperty, FlowWaypointAdapter.routeIdProperty, FlowWaypointAdapter.sequenceProperty, FlowWaypointAdapter.waitingTimeInSecondsProperty};
        // The false flag makes this a non-unique index, so many waypoints may share a foxId.
        foxIdIndexProperty = new IndexProperty<FlowWaypoint>("foxIdIndex", false, FlowWaypoint.class, FlowWaypointAdapter.foxIdProperty);
        // Non-unique composite index with route_id first and sequence second, so SQLite can find a
        // route's waypoints and read them in sequence order from the index.
        wpRouteIdSeqIndexProperty = new IndexProperty<FlowWaypoint>("wpRouteIdSeqIdx", false, FlowWaypoint.class, FlowWaypointAdapter.routeIdProperty, FlowWaypointAdapter.sequenceProperty);
    }

    /**
     * Positions run from start + 1 to start + 17; with start 0, id goes to 1, eta to 8 and
     * waitingTimeInSeconds to 17. Null fields are bound as SQL NULL.
     */
    public final void bindInsertStatement(@NonNull DatabaseStatement sqLiteStatement, @NonNull FlowWaypoint model,
                                          int start) {
        sqLiteStatement.bindStringOrNull(1 + start, model.id);
        sqLiteStatement.bindNumberOrNull(2 + start, model.foxId);
        sqLiteStatement.bindDoubleOrNull(3 + start, model.latitude);
        sqLiteStatement.bindDoubleOrNull(4 + start, model.longitude);
        sqLiteStatement.bindStringOrNull(5 + start, model.name);
        sqLiteStatement.bindStringOrNull(6 + start, model.address);
        sqLiteStatement.bindStringOrNull(7 + start, model.customerId);
        // DateConverter turns a Date into its milliseconds since the epoch, so new Date(1000) is
        // bound as 1000; a null eta is bound as NULL without calling the converter.
        sqLiteStatement.bindNumberOrNull(8 + start,
                model.eta != null ? typeConverterDateConverter.getDBValue(model.eta) : null);
        sqLiteStatement.bindNumberOrNull(9 + start, model.serviceTimeInSeconds);
        sqLiteStatement.bindNumberOrNull(10 + start, model.distanceInMetersFromPreviousWaypoint);
        sqLiteStatement.bindNumberOrNull(11 + start, model.timeInSecondsFromPreviousWaypoint);
        sqLiteStatement.bindStringOrNull(12 + start, model.email);
        sqLiteStatement.bindStringOrNull(13 + start, model.phone);
        sqLiteStatement.bindStringOrNull(14 + start, model.contactName);
        // The model's route field is the route's id string, stored in route_id.
        sqLiteStatement.bindStringOrNull(15 + start, model.route);
        sqLiteStatement.bindNumberOrNull(16 + start, model.sequence);
        sqLiteStatement.bindNumberOrNull(17 + start, model.waitingTimeInSeconds);
    }

    /**
     * Same positions as the insert binding but fixed from 1, since the update statement takes no
     * offset.
     */
    public final void bindUpdateStatement(@NonNull DatabaseStatement sqLiteStatement, @NonNull FlowWaypoint model) {
        sqLiteStatement.bindStringOrNull(1, model.id);
        sqLiteStatement.bindNumberOrNull(2, model.foxId);
        sqLiteStatement.bindDoubleOrNull(3, model.latitude);
        sqLiteStatement.bindDoubleOrNull(4, model.longitude);
        sqLiteStatement.bindStringOrNull(5, model.name);
        sqLiteStatement.bindStringOrNull(6, model.address);
        sqLiteStatement.bindStringOrNull(7, model.customerId);
        sqLiteStatement.bindNumberOrNull(8,
                model.eta != null ? typeConverterDateConverter.getDBValue(model.eta) : null);
        sqLiteStatement.bindNumberOrNull(9, model.serviceTimeInSeconds);
        sqLiteStatement.bindNumberOrNull(10, model.distanceInMetersFromPreviousWaypoint);
        sqLiteStatement.bindNumberOrNull(11, model.timeInSecondsFromPreviousWaypoint);
        sqLiteStatement.bindStringOrNull(12, model.email);
        sqLiteStatement.bindStringOrNull(13, model.phone);
        sqLiteStatement.bindStringOrNull(14, model.contactName);
        sqLiteStatement.bindStringOrNull(15, model.route);
        sqLiteStatement.bindNumberOrNull(16, model.sequence);
        sqLiteStatement.bindNumberOrNull(17, model.waitingTimeInSeconds);
        // Fills the WHERE id=? placeholder, matching the row by its current id.
        sqLiteStatement.bindStringOrNull(18, model.id);
    }

    public final void bindDeleteStatement(@NonNull DatabaseStatement sqLiteStatement, @NonNull FlowWaypoint model) {
        // Only the key is bound, matching the single placeholder in getDeleteStatementQuery.
        sqLiteStatement.bindStringOrNull(1, model.id);
    }

    @Override
    public final void bindToInsertValues(@NonNull ContentValues values, @NonNull FlowWaypoint model) {
        toContentValues(values, model);
    }

    /**
     * Keys are backtick-quoted like the SQL strings, and eta gets the same millisecond conversion
     * and null handling as the statement bindings.
     */
    public final void toContentValues(@NonNull ContentValues values, @NonNull FlowWaypoint model) {
        values.put("`id`", model.id);
        values.put("`foxId`", model.foxId);
        values.put("`latitude`", model.latitude);
        values.put("`longitude`", model.longitude);
        values.put("`name`", model.name);
        values.put("`address`", model.address);
        values.put("`customerId`", model.customerId);
        values.put("`eta`", model.eta != null ? typeConverterDateConverter.getDBValue(model.eta) : null);
        values.put("`serviceTimeInSeconds`", model.serviceTimeInSeconds);
        values.put("`distanceInMetersFromPreviousWaypoint`", model.distanceInMetersFromPreviousWaypoint);
        values.put("`timeInSecondsFromPreviousWaypoint`", model.timeInSecondsFromPreviousWaypoint);
        values.put("`email`", model.email);
        values.put("`phone`", model.phone);
        values.put("`contactName`", model.contactName);
        values.put("`route_id`", model.route);
        values.put("`sequence`", model.sequence);
        values.put("`waitingTimeInSeconds`", model.waitingTimeInSeconds);
    }

    public final void readFromCursor(@NonNull FlowCursor cursor, @NonNull FlowWaypoint model) {
        // getStringOrDefault yields null when the column is NULL or absent from the cursor, so a
        // partial projection leaves the missing fields null.
        model.id = cursor.getStringOrDefault("id");
        // Numeric reads default to null rather than zero, so a NULL column stays distinct from a
        // stored 0.
        model.foxId = cursor.getLongOrDefault("foxId", null);
        model.latitude = cursor.getDoubleOrDefault("latitude", null);
        model.longitude = cursor.getDoubleOrDefault("longitude", null);
        model.name = cursor.getStringOrDefault("name");
        model.address = cursor.getStringOrDefault("address");
        model.customerId = cursor.getStringOrDefault("customerId");

        // eta is read by hand because it needs conversion: index -1 means the cursor has no eta
        // column. Either that or a NULL value goes through getModelValue(null), which gives null;
        // a stored 1000 becomes a Date 1000 ms after the epoch.
        int index_eta = cursor.getColumnIndex("eta");
        if (index_eta != -1 && !cursor.isNull(index_eta)) {
            model.eta =
                    typeConverterDateConverter.getModelValue(cursor.getLong(index_eta));
        } else {
            model.eta = typeConverterDateConverter.getModelValue(null);
        }

        model.serviceTimeInSeconds = cursor.getLongOrDefault("serviceTimeInSeconds", null);
        model.distanceInMetersFromPreviousWaypoint = cursor.getLongOrDefault("distanceInMetersFromPreviousWaypoint", null);
        model.timeInSecondsFromPreviousWaypoint = cursor.getLongOrDefault("timeInSecondsFromPreviousWaypoint", null);
        model.email = cursor.getStringOrDefault("email");
        model.phone = cursor.getStringOrDefault("phone");
        model.contactName = cursor.getStringOrDefault("contactName");
        model.route = cursor.getStringOrDefault("route_id");
        // Although sequence is NOT NULL in the table, a projection without it still leaves this
        // field null.
        model.sequence = cursor.getIntOrDefault("sequence", null);
        model.waitingTimeInSeconds = cursor.getLongOrDefault("waitingTimeInSeconds", null);
        // Both child getters run at the end of every row load, with their return values discarded,
        // so whatever they do happens once per loaded waypoint.
        model.getFlowDeliveries();
        model.getFlowOperatingHours();
    }

    @Override
    public final boolean exists(@NonNull FlowWaypoint model, @NonNull DatabaseWrapper wrapper) {
        return existsInDatabase(model, wrapper);
    }

    public final boolean existsInDatabase(@NonNull FlowWaypoint model, @NonNull DatabaseWrapper wrapper) {
        // Runs SELECT COUNT over the table filtered by the model's id and is true when at least
        // one row matches.
        return SQLite.selectCountOf().from(FlowWaypoint.class).where(buildPrimaryConditionClause(model)).hasData(wrapper);
    }

    @NonNull
    public final OperatorGroup buildPrimaryConditionClause(@NonNull FlowWaypoint model) {
        OperatorGroup clause = OperatorGroup.clause();
        // Only the id column forms the key, so two models with equal ids address the same row.
        clause.and(idProperty.eq(model.id));
        return clause;
    }

    /**
     * Deletes the waypoint row first, then calls delete on each delivery and operating-hours
     * child. Children are deleted whether or not the waypoint delete succeeded, and the returned
     * flag reports only the waypoint row.
     */
    public final boolean deleteWithChildren(@NonNull FlowWaypoint model) {
        boolean success = super.delete(model);
        if (model.getFlowDeliveries() != null) {
            for (FlowDelivery item : model.getFlowDeliveries()) {
                item.delete();
            }
        }
        // Clearing the field leaves the model holding no list of the children just deleted; the
        // same is done for operating hours below.
        model.deliveries = null;
        if (model.getFlowOperatingHours() != null) {
            for (FlowOperatingHours item : model.getFlowOperatingHours()) {
                item.delete();
            }
        }
        model.operatingHours = null;
        return success;
    }

    /**
     * Same steps as the single-argument version, but every child delete uses the given wrapper, so
     * all rows are removed through the caller's connection, for example inside the caller's
     * transaction.
     */
    public final boolean deleteWithChildren(@NonNull FlowWaypoint model, @NonNull DatabaseWrapper wrapper) {
        boolean success = super.delete(model, wrapper);
        if (model.getFlowDeliveries() != null) {
            for (FlowDelivery item : model.getFlowDeliveries()) {
                item.delete(wrapper);
            }
        }
        model.deliveries = null;
        if (model.getFlowOperatingHours() != null) {
            for (FlowOperatingHours item : model.getFlowOperatingHours()) {
                item.delete(wrapper);
            }
        }
        model.operatingHours = null;
        return success;
    }

    @Override
    public final boolean delete(@NonNull FlowWaypoint model) {
        // Routing the override here makes any adapter-level delete cascade to the children.
        return deleteWithChildren(model);
    }

    @Override
    public final boolean delete(@NonNull FlowWaypoint model, @NonNull DatabaseWrapper wrapper) {
        return deleteWithChildren(model, wrapper);
    }

    /**
     * Saves the waypoint row, then each delivery and operating-hours child; the returned flag
     * reflects only the waypoint.
     */
    public final boolean saveWithChildren(@NonNull FlowWaypoint model) {
        boolean success = super.save(model);
        if (model.getFlowDeliveries() != null) {
            for (FlowDelivery item : model.getFlowDeliveries()) {
                item.save();
            }
        }
        if (model.getFlowOperatingHours() != null) {
            for (FlowOperatingHours item : model.getFlowOperatingHours()) {
                item.save();
            }
        }
        return success;
    }

    /**
     * Returns the row id from the waypoint insert; results of the child inserts are ignored.
     */
    public final long insertWithChildren(@NonNull FlowWaypoint model) {
        long id = super.insert(model);
        if (model.getFlowDeliveries() != null) {
            for (FlowDelivery item : model.getFlowDeliveries()) {
                item.insert();
            }
        }
        if (model.getFlowOperatingHours() != null) {
            for (FlowOperatingHours item : model.getFlowOperatingHours()) {
                item.insert();
            }
        }
        return id;
    }

    /**
     * Updates the waypoint row, then each child; the returned flag reflects only the waypoint.
     */
    public final boolean updateWithChildren(@NonNull FlowWaypoint model) {
        boolean success = super.update(model);
        if (model.getFlowDeliveries() != null) {
            for (FlowDelivery item : model.getFlowDeliveries()) {
                item.update();
            }
        }
        if (model.getFlowOperatingHours() != null) {
            for (FlowOperatingHours item : model.getFlowOperatingHours()) {
                item.update();
            }
        }
        return success;
    }

    @Override
    public final long insert(@NonNull FlowWaypoint model) {
        // Makes every adapter-level insert also insert the children.
        return insertWithChildren(model);
    }

    /**
     * Wrapper variant: the waypoint and every child are saved through the same wrapper.
     */
    public final boolean saveWithChildren(@NonNull FlowWaypoint model, @NonNull DatabaseWrapper wrapper) {
        boolean success = super.save(model, wrapper);
        if (model.getFlowDeliveries() != null) {
            for (FlowDelivery item : model.getFlowDeliveries()) {
                item.save(wrapper);
            }
        }
        if (model.getFlowOperatingHours() != null) {
            for (FlowOperatingHours item : model.getFlowOperatingHours()) {
                item.save(wrapper);
            }
        }
        return success;
    }

    /**
     * Wrapper variant: the returned id is still the waypoint's, and each child insert uses the
     * same wrapper.
     */
    public final long insertWithChildren(@NonNull FlowWaypoint model, @NonNull DatabaseWrapper wrapper) {
        long id = super.insert(model, wrapper);
        if (model.getFlowDeliveries() != null) {
            for (FlowDelivery item : model.getFlowDeliveries()) {
                item.insert(wrapper);
            }
        }
        if (model.getFlowOperatingHours() != null) {
            for (FlowOperatingHours item : model.getFlowOperatingHours()) {
                item.insert(wrapper);
            }
        }
        return id;
    }

    /**
     * Wrapper variant: children are updated through the same wrapper after the waypoint row.
     */
    public final boolean updateWithChildren(@NonNull FlowWaypoint model, @NonNull DatabaseWrapper wrapper) {
        boolean success = super.update(model, wrapper);
        if (model.getFlowDeliveries() != null) {
            for (FlowDelivery item : model.getFlowDeliveries()) {
                item.update(wrapper);
            }
        }
        if (model.getFlowOperatingHours() != null) {
            for (FlowOperatingHours item : model.getFlowOperatingHours()) {
                item.update(wrapper);
            }
        }
        return success;
    }

    @Override
    public final long insert(@NonNull FlowWaypoint model, @NonNull DatabaseWrapper wrapper) {
        return insertWithChildren(model, wrapper);
    }

    @Override
    public final boolean save(@NonNull FlowWaypoint model) {
        // Makes every adapter-level save also save the children.
        return saveWithChildren(model);
    }

    @Override
    public final boolean save(@NonNull FlowWaypoint model, @NonNull DatabaseWrapper wrapper) {
        return saveWithChildren(model, wrapper);
    }

    @Override
    public final void loadFromCursor(@NonNull FlowCursor cursor, @NonNull FlowWaypoint model) {
        // Loading goes through readFromCursor, so the child getters run on each loaded row.
        readFromCursor(cursor, model);
    }

    @Override
    public final boolean update(@NonNull FlowWaypoint model) {
        // Makes every adapter-level update also update the children.
        return updateWithChildren(model);
    }

    @Override
    public final boolean update(@NonNull FlowWaypoint model, @NonNull DatabaseWrapper wrapper) {
        return updateWithChildren(model, wrapper);
    }

    @Override
    @NonNull
    public FlowWaypoint newInstance() {
        return createFlowWaypoint();
    }
}
