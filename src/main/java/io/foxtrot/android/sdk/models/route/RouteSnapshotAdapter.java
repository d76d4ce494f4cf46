/*
 * Maps FlowRouteSnapshot objects to and from rows of the `FlowRouteSnapshot` SQLite table for
 * DBFlow. The public ModelAdapter overrides forward to final helpers, which bind or read fields in
 * one fixed column order: id, routeId, snapTime, minLocationId, maxLocationId, operationIds,
 * authToken, flushNotifyQueued, foxId. This order matches the placeholders in the SQL strings
 * below. Two converters taken from the DatabaseHolder in the constructor turn the Date and Boolean
 * fields into Long and Integer database values. The static typed properties reach those same
 * converters through the adapter that FlowManager has registered. Rows are keyed by `id`, which
 * drives the exists check, the update's WHERE and the delete.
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
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

/**
 * DBFlow calls the overrides below; callers building queries use the static properties to name
 * this table's columns in a type-safe way.
 */
public final class RouteSnapshotAdapter extends ModelAdapter<FlowRouteSnapshot> {
    public static final Property<String> idProperty;
    public static final Property<String> routeIdProperty;
    /**
     * Typed Long on the database side and Date on the model side; the converter that links them is
     * looked up when the property is used, not when it is built.
     */
    public static final TypeConvertedProperty<Long, Date> snapTimeProperty;
    public static final Property<Long> minLocationIdProperty;
    public static final Property<Long> maxLocationIdProperty;
    public static final Property<String> operationIdsProperty;
    public static final Property<String> authTokenProperty;
    /**
     * Stored as an Integer column but exposed to queries as a Boolean through the registered
     * BooleanConverter.
     */
    public static final TypeConvertedProperty<Integer, Boolean> flushNotifyQueuedProperty;
    public static final Property<Long> foxIdProperty;
    /**
     * Holds every column property in table order, the same order used by the insert, update and
     * creation SQL.
     */
    public static final IProperty[] allColumnProperties;
    /**
     * Set once in the constructor; the write and read helpers use them, and so do the static
     * property getters at query time.
     */
    private final DateConverter snapTimeConverter;
    private final BooleanConverter flushNotifyQueuedConverter;

    /**
     * Each override in this group only forwards to a same-named final helper further down, so any
     * change to column handling belongs in those helpers.
     */
    public void bindToDeleteStatement(DatabaseStatement statement, FlowRouteSnapshot snapshot) {
        this.bindDeleteValues(statement, snapshot);
    }

    public void bindToInsertStatement(DatabaseStatement statement, FlowRouteSnapshot snapshot, int index) {
        this.bindInsertValuesAt(statement, snapshot, index);
    }

    public void bindToInsertValues(ContentValues values, FlowRouteSnapshot snapshot) {
        this.putValues(values, snapshot);
    }

    public void bindToUpdateStatement(DatabaseStatement statement, FlowRouteSnapshot snapshot) {
        this.bindUpdateValues(statement, snapshot);
    }

    /**
     * Runs a COUNT query restricted to the snapshot's id, not a lookup of the whole row.
     */
    public boolean exists(FlowRouteSnapshot snapshot, DatabaseWrapper wrapper) {
        return this.snapshotExists(snapshot, wrapper);
    }

    public OperatorGroup getPrimaryConditionClause(FlowRouteSnapshot snapshot) {
        return this.primaryKeyClause(snapshot);
    }

    public void loadFromCursor(FlowCursor cursor, FlowRouteSnapshot snapshot) {
        this.readFields(cursor, snapshot);
    }

    public FlowRouteSnapshot newInstance() {
        return this.createSnapshot();
    }

    /**
     * The casts throw ClassCastException if the holder has a converter of another class registered
     * for Date or Boolean.
     */
    public RouteSnapshotAdapter(DatabaseHolder holder, DatabaseDefinition definition) {
        super(definition);
        this.snapTimeConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
        this.flushNotifyQueuedConverter = (BooleanConverter)holder.getTypeConverterForClass(Boolean.class);
    }

    public final Class<FlowRouteSnapshot> getModelClass() {
        return FlowRouteSnapshot.class;
    }

    public final FlowRouteSnapshot createSnapshot() {
        return new FlowRouteSnapshot();
    }

    /**
     * Quoting first lets both bare and backquoted names match: for example "routeId" becomes
     * "`routeId`" and returns routeIdProperty. Any name outside the nine columns throws
     * IllegalArgumentException.
     */
    public final Property getProperty(String columnName) {
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch(columnName) {
            case "`id`":
                return idProperty;
            case "`routeId`":
                return routeIdProperty;
            case "`snapTime`":
                return snapTimeProperty;
            case "`minLocationId`":
                return minLocationIdProperty;
            case "`maxLocationId`":
                return maxLocationIdProperty;
            case "`operationIds`":
                return operationIdsProperty;
            case "`authToken`":
                return authTokenProperty;
            case "`flushNotifyQueued`":
                return flushNotifyQueuedProperty;
            case "`foxId`":
                return foxIdProperty;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table\'s column");
        }
    }

    public final IProperty[] getAllColumnProperties() {
        return allColumnProperties;
    }

    /**
     * Fills ContentValues keyed by backquoted column names; a null snapTime is stored as a null
     * value, not passed to the converter.
     */
    public final void putValues(ContentValues values, FlowRouteSnapshot snapshot) {
        values.put("`id`", snapshot.id);
        values.put("`routeId`", snapshot.routeId);
        // The key and target are held in locals while the converted value is worked out, then
        // written in one put.
        ContentValues target = values;
        String key = "`snapTime`";
        Long snapTimeValue;
        if(snapshot.snapTime != null) {
            snapTimeValue = this.snapTimeConverter.getDBValue(snapshot.snapTime);
        } else {
            snapTimeValue = null;
        }

        target.put(key, snapTimeValue);
        values.put("`minLocationId`", snapshot.minLocationId);
        values.put("`maxLocationId`", snapshot.maxLocationId);
        values.put("`operationIds`", snapshot.operationIds);
        values.put("`authToken`", snapshot.authToken);
        target = values;
        key = "`flushNotifyQueued`";
        Integer flushValue;
        if(snapshot.flushNotifyQueued != null) {
            flushValue = this.flushNotifyQueuedConverter.getDBValue(snapshot.flushNotifyQueued);
        } else {
            flushValue = null;
        }

        // The column is NOT NULL, so a missing value is stored as 0.
        Integer flushDbValue = flushValue;
        if(flushValue == null) {
            flushDbValue = Integer.valueOf(0);
        }

        target.put(key, flushDbValue);
        values.put("`foxId`", snapshot.foxId);
    }

    /**
     * Binds all nine columns at positions offset by index, in the placeholder order of
     * getCompiledStatementQuery. With index 0, id goes to position 1 and foxId to position 9.
     */
    public final void bindInsertValuesAt(DatabaseStatement statement, FlowRouteSnapshot snapshot, int index) {
        statement.bindStringOrNull(index + 1, snapshot.id);
        statement.bindStringOrNull(index + 2, snapshot.routeId);
        Long snapTimeValue;
        if(snapshot.snapTime != null) {
            snapTimeValue = this.snapTimeConverter.getDBValue(snapshot.snapTime);
        } else {
            snapTimeValue = null;
        }

        statement.bindNumberOrNull(index + 3, snapTimeValue);
        statement.bindNumberOrNull(index + 4, snapshot.minLocationId);
        statement.bindNumberOrNull(index + 5, snapshot.maxLocationId);
        statement.bindStringOrNull(index + 6, snapshot.operationIds);
        statement.bindStringOrNull(index + 7, snapshot.authToken);
        Integer flushValue;
        if(snapshot.flushNotifyQueued != null) {
            flushValue = this.flushNotifyQueuedConverter.getDBValue(snapshot.flushNotifyQueued);
        } else {
            flushValue = null;
        }

        // Uses the same default of 0 as putValues, so both insert paths store the same value when
        // the flag is unset.
        if(flushValue != null) {
            statement.bindNumber(index + 8, flushValue);
        } else {
            statement.bindLong(index + 8, 0L);
        }

        statement.bindNumberOrNull(index + 9, snapshot.foxId);
    }

    /**
     * Positions 1 to 9 fill the SET list, and position 10 fills the WHERE id. Both take
     * snapshot.id, so this update keeps the row's key unchanged and matches on the key the model
     * already holds.
     */
    public final void bindUpdateValues(DatabaseStatement statement, FlowRouteSnapshot snapshot) {
        statement.bindStringOrNull(1, snapshot.id);
        statement.bindStringOrNull(2, snapshot.routeId);
        Long snapTimeValue;
        if(snapshot.snapTime != null) {
            snapTimeValue = this.snapTimeConverter.getDBValue(snapshot.snapTime);
        } else {
            snapTimeValue = null;
        }

        statement.bindNumberOrNull(3, snapTimeValue);
        statement.bindNumberOrNull(4, snapshot.minLocationId);
        statement.bindNumberOrNull(5, snapshot.maxLocationId);
        statement.bindStringOrNull(6, snapshot.operationIds);
        statement.bindStringOrNull(7, snapshot.authToken);
        Integer flushValue;
        if(snapshot.flushNotifyQueued != null) {
            flushValue = this.flushNotifyQueuedConverter.getDBValue(snapshot.flushNotifyQueued);
        } else {
            flushValue = null;
        }

        // A null flag becomes 0 here as well, keeping updates within the NOT NULL column rule.
        if(flushValue != null) {
            statement.bindNumber(8, flushValue);
        } else {
            statement.bindLong(8, 0L);
        }

        statement.bindNumberOrNull(9, snapshot.foxId);
        statement.bindStringOrNull(10, snapshot.id);
    }

    /**
     * Only the id is bound, matching the single placeholder in getDeleteStatementQuery.
     */
    public final void bindDeleteValues(DatabaseStatement statement, FlowRouteSnapshot snapshot) {
        statement.bindStringOrNull(1, snapshot.id);
    }

    /**
     * Reads each field by column name. A column that is missing from the cursor, or null, leaves
     * strings and longs as null, so a partial projection still loads.
     */
    public final void readFields(FlowCursor cursor, FlowRouteSnapshot snapshot) {
        snapshot.id = cursor.getStringOrDefault("id");
        snapshot.routeId = cursor.getStringOrDefault("routeId");
        // getColumnIndex returns -1 when the cursor lacks the column, so the checks below guard
        // both absence and SQL NULL before calling getLong.
        int columnIndex = cursor.getColumnIndex("snapTime");
        if(columnIndex != -1 && !cursor.isNull(columnIndex)) {
            snapshot.snapTime = this.snapTimeConverter.getModelValue(Long.valueOf(cursor.getLong(columnIndex)));
        } else {
            // A null database value is still passed through the converter, which decides the model
            // value.
            snapshot.snapTime = this.snapTimeConverter.getModelValue((Long)null);
        }

        snapshot.minLocationId = cursor.getLongOrDefault("minLocationId", (Long)null);
        snapshot.maxLocationId = cursor.getLongOrDefault("maxLocationId", (Long)null);
        snapshot.operationIds = cursor.getStringOrDefault("operationIds");
        snapshot.authToken = cursor.getStringOrDefault("authToken");
        columnIndex = cursor.getColumnIndex("flushNotifyQueued");
        if(columnIndex != -1 && !cursor.isNull(columnIndex)) {
            snapshot.flushNotifyQueued = this.flushNotifyQueuedConverter.getModelValue(Integer.valueOf(cursor.getInt(columnIndex)));
        } else {
            // A missing or null flag is read as 0 before conversion, mirroring the 0 that the
            // write paths store.
            snapshot.flushNotifyQueued = this.flushNotifyQueuedConverter.getModelValue(Integer.valueOf(0));
        }

        snapshot.foxId = cursor.getLongOrDefault("foxId", (Long)null);
    }

    public final boolean snapshotExists(FlowRouteSnapshot snapshot, DatabaseWrapper wrapper) {
        // The COUNT query is filtered only by the id clause, so any row with the same id counts as
        // existing, whatever its other fields hold.
        return SQLite.selectCountOf(new IProperty[0]).from(FlowRouteSnapshot.class).where(this.primaryKeyClause(snapshot)).hasData(wrapper);
    }

    /**
     * The primary key is `id` alone, so this clause contains a single equality on the snapshot's
     * id.
     */
    public final OperatorGroup primaryKeyClause(FlowRouteSnapshot snapshot) {
        OperatorGroup group = OperatorGroup.clause();
        group.and(idProperty.eq(snapshot.id));
        return group;
    }

    public final String getCompiledStatementQuery() {
        // The nine placeholders are filled by bindInsertValuesAt, starting at the caller's offset
        // plus one.
        return "INSERT INTO `FlowRouteSnapshot`(`id`,`routeId`,`snapTime`,`minLocationId`,`maxLocationId`,`operationIds`,`authToken`,`flushNotifyQueued`,`foxId`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    public final String getCreationQuery() {
        // `id` is the primary key, and `flushNotifyQueued` is declared NOT NULL, which is why
        // every write path supplies 0 in place of null.
        return "CREATE TABLE IF NOT EXISTS `FlowRouteSnapshot`(`id` TEXT, `routeId` TEXT, `snapTime` TEXT, `minLocationId` INTEGER, `maxLocationId` INTEGER, `operationIds` TEXT, `authToken` TEXT, `flushNotifyQueued` INTEGER NOT NULL, `foxId` INTEGER, PRIMARY KEY(`id`))";
    }

    public final String getDeleteStatementQuery() {
        // The single placeholder is filled by bindDeleteValues.
        return "DELETE FROM `FlowRouteSnapshot` WHERE `id`=?";
    }

    public final String getTableName() {
        return "`FlowRouteSnapshot`";
    }

    public final String getUpdateStatementQuery() {
        // There are ten placeholders: nine in the SET list plus the key in the WHERE, filled in
        // that order by bindUpdateValues.
        return "UPDATE `FlowRouteSnapshot` SET `id`=?,`routeId`=?,`snapTime`=?,`minLocationId`=?,`maxLocationId`=?,`operationIds`=?,`authToken`=?,`flushNotifyQueued`=?,`foxId`=? WHERE `id`=?";
    }

    static {
        // The properties are built once when the class loads and are shared by all instances of
        // this adapter.
        idProperty = new Property(FlowRouteSnapshot.class, "id");
        routeIdProperty = new Property(FlowRouteSnapshot.class, "routeId");
        // The getter runs when a query needs the converter. It fetches the adapter that
        // FlowManager registered for the model class and casts it to this class, so an adapter of
        // any other class there would fail the cast.
        snapTimeProperty = new TypeConvertedProperty(FlowRouteSnapshot.class, "snapTime", true, new TypeConvertedProperty.TypeConverterGetter() {
            public TypeConverter getTypeConverter(Class<?> modelClass) {
                return ((RouteSnapshotAdapter)FlowManager.getInstanceAdapter(modelClass)).snapTimeConverter;
            }
        });
        minLocationIdProperty = new Property(FlowRouteSnapshot.class, "minLocationId");
        maxLocationIdProperty = new Property(FlowRouteSnapshot.class, "maxLocationId");
        operationIdsProperty = new Property(FlowRouteSnapshot.class, "operationIds");
        authTokenProperty = new Property(FlowRouteSnapshot.class, "authToken");
        flushNotifyQueuedProperty = new TypeConvertedProperty(FlowRouteSnapshot.class, "flushNotifyQueued", true, new TypeConvertedProperty.TypeConverterGetter() {
            public TypeConverter getTypeConverter(Class<?> modelClass) {
                return ((RouteSnapshotAdapter)FlowManager.getInstanceAdapter(modelClass)).flushNotifyQueuedConverter;
            }
        });
        foxIdProperty = new Property(FlowRouteSnapshot.class, "foxId");
        // This order must stay the same as the column order in the SQL strings and bind methods
        // above.
        allColumnProperties = new IProperty[]{idProperty, routeIdProperty, snapTimeProperty, minLocationIdProperty, maxLocationIdProperty, operationIdsProperty, authTokenProperty, flushNotifyQueuedProperty, foxIdProperty};
    }
}
