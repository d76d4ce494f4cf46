/*
 * Maps FlowOperatingHours objects to the `FlowOperatingHours` table through DBFlow: an
 * auto-incremented numeric id, start and end dates, and a waypoint_id link. Dates pass through the
 * DateConverter that the database holder registers for java.util.Date. The constructor fetches
 * that converter once, and the static start and end properties reach it through the adapter
 * instance registered with FlowManager. The plain insert path leaves id out so SQLite assigns it,
 * and updateAutoIncrement writes the assigned value back onto the model. Updates, deletes and
 * existence checks then match rows on that id.
 */
package io.foxtrot.android.sdk.models.route;

import android.content.ContentValues;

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

public final class FlowOperatingHoursAdapter extends ModelAdapter {
    public static final Property<Long> hoursId;

    public static final TypeConvertedProperty<Long, Date> startTime;

    public static final TypeConvertedProperty<Long, Date> endTime;

    public static final Property<String> waypointId;

    public static final IProperty[] allColumns;

    public static final IndexProperty<FlowOperatingHours> waypointIdIndex;

    static {
        hoursId = new Property<Long>(FlowOperatingHours.class, "id");
        // A static initializer cannot read the instance field dateConverter, so the getter looks
        // up the adapter FlowManager holds for the model class and takes that adapter's converter
        // when it is asked.
        startTime = new TypeConvertedProperty(FlowOperatingHours.class, "start", true, new TypeConvertedProperty.TypeConverterGetter() {
            @Override
            public TypeConverter getTypeConverter(Class<?> modelClass) {
                return ((FlowOperatingHoursAdapter)FlowManager.getInstanceAdapter(modelClass)).dateConverter;
            }
        });
        endTime = new TypeConvertedProperty(FlowOperatingHours.class, "end", true, new TypeConvertedProperty.TypeConverterGetter() {
            @Override
            public TypeConverter getTypeConverter(Class<?> modelClass) {
                return ((FlowOperatingHoursAdapter)FlowManager.getInstanceAdapter(modelClass)).dateConverter;
            }
        });
        waypointId = new Property<String>(FlowOperatingHours.class, "waypoint_id");

        allColumns = new IProperty[] {hoursId,
                startTime,
                endTime,
                waypointId
        };

        waypointIdIndex = new IndexProperty<FlowOperatingHours>("operatingHoursWaypointIdx", false, FlowOperatingHours.class, FlowOperatingHoursAdapter.waypointId);
    }

    /**
     * The single converter between Date fields and the stored long value, used by every bind and
     * read method and by the start and end properties.
     */
    private final DateConverter dateConverter;

    public FlowOperatingHoursAdapter(DatabaseHolder databaseHolder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The cast requires the holder's converter for Date to be a DateConverter; a different
        // converter type registered for Date throws ClassCastException here.
        this.dateConverter = (DateConverter) databaseHolder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final Class<FlowOperatingHours> getModelClass() {
        return FlowOperatingHours.class;
    }

    @Override
    public final String getTableName() {
        return "`FlowOperatingHours`";
    }

    public final FlowOperatingHours createInstance() {
        return new FlowOperatingHours();
    }

    /**
     * Marks id as assigned by SQLite, which is why getInsertStatementQuery omits it.
     */
    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final Object newInstance() {
        return createInstance();
    }

    @Override
    public final Property getProperty(String str) {
        switch (QueryBuilder.quoteIfNeeded(str)) {
            case "`id`": {
                return hoursId;
            }
            case "`start`": {
                return startTime;
            }
            case "`end`": {
                return endTime;
            }
            case "`waypoint_id`": {
                return waypointId;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    public final void setAutoIncrementId(FlowOperatingHours flowOperatingHours, Number number) {
        // number must be non-null, since longValue is called on it unconditionally.
        flowOperatingHours.id = number.longValue();
    }

    public final Number getIdNumber(FlowOperatingHours flowOperatingHours) {
        return flowOperatingHours.id;
    }

    @Override
    public final void updateAutoIncrement(Object obj, Number number) {
        setAutoIncrementId((FlowOperatingHours) obj, number);
    }

    @Override
    public final Number getAutoIncrementingId(Object model) {
        return getIdNumber((FlowOperatingHours) model);
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return allColumns;
    }

    /**
     * Writes start, end and waypoint_id but not id, as the auto-increment insert path needs. Null
     * dates become NULL and are never handed to the converter.
     */
    public final void putValues(ContentValues contentValues, FlowOperatingHours flowOperatingHours) {
        contentValues.put("`start`", flowOperatingHours.start != null ? this.dateConverter.getDBValue(flowOperatingHours.start) : null);
        contentValues.put("`end`", flowOperatingHours.end != null ? this.dateConverter.getDBValue(flowOperatingHours.end) : null);
        contentValues.put("`waypoint_id`", flowOperatingHours.waypoint);
    }

    /**
     * Puts id first for full-row writes through bindToContentValues, then reuses putValues for the
     * other three columns.
     */
    public final void putValuesWithId(ContentValues contentValues, FlowOperatingHours flowOperatingHours) {
        contentValues.put("`id`", Long.valueOf(flowOperatingHours.id));
        putValues(contentValues, flowOperatingHours);
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, Object model) {
        putValuesWithId(contentValues, (FlowOperatingHours) model);
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, Object model) {
        putValues(contentValues, (FlowOperatingHours) model);
    }

    /**
     * With startBindArg 0, as the plain insert uses, start goes to slot 1, end to 2 and
     * waypoint_id to 3. With startBindArg 1, as bindStatementArgs passes, they shift to slots 2 to
     * 4, after the id in slot 1.
     */
    public final void bindInsertArgs(DatabaseStatement databaseStatement, FlowOperatingHours flowOperatingHours, int startBindArg) {
        databaseStatement.bindNumberOrNull(startBindArg + 1, flowOperatingHours.start != null ? this.dateConverter.getDBValue(flowOperatingHours.start) : null);
        databaseStatement.bindNumberOrNull(startBindArg + 2, flowOperatingHours.end != null ? this.dateConverter.getDBValue(flowOperatingHours.end) : null);
        databaseStatement.bindStringOrNull(startBindArg + 3, flowOperatingHours.waypoint);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, Object model, int startBindArg) {
        bindInsertArgs(databaseStatement, (FlowOperatingHours) model, startBindArg);
    }

    /**
     * Binds the four-column getCompiledStatementQuery: the explicit id in slot 1, then the other
     * three columns through bindInsertArgs with offset 1.
     */
    public final void bindStatementArgs(DatabaseStatement databaseStatement, FlowOperatingHours flowOperatingHours) {
        databaseStatement.bindLong(1, flowOperatingHours.id);
        bindInsertArgs(databaseStatement, flowOperatingHours, 1);
    }

    @Override
    public final void bindToStatement(DatabaseStatement databaseStatement, Object model) {
        bindStatementArgs(databaseStatement, (FlowOperatingHours) model);
    }

    /**
     * Slot 1 sets id, slots 2 to 4 set the other columns, and slot 5 repeats the id for WHERE
     * `id`=?; for id 7, the value 7 is bound to both slot 1 and slot 5.
     */
    public final void bindUpdateArgs(DatabaseStatement databaseStatement, FlowOperatingHours flowOperatingHours) {
        databaseStatement.bindLong(1, flowOperatingHours.id);
        databaseStatement.bindNumberOrNull(2, flowOperatingHours.start != null ? this.dateConverter.getDBValue(flowOperatingHours.start) : null);
        databaseStatement.bindNumberOrNull(3, flowOperatingHours.end != null ? this.dateConverter.getDBValue(flowOperatingHours.end) : null);
        databaseStatement.bindStringOrNull(4, flowOperatingHours.waypoint);
        databaseStatement.bindLong(5, flowOperatingHours.id);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, Object model) {
        bindUpdateArgs(databaseStatement, (FlowOperatingHours) model);
    }

    public final void bindDeleteArgs(DatabaseStatement databaseStatement, FlowOperatingHours flowOperatingHours) {
        databaseStatement.bindLong(1, flowOperatingHours.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, Object model) {
        bindDeleteArgs(databaseStatement, (FlowOperatingHours) model);
    }

    @Override
    public final String getCreationQuery() {
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows. start and end are
        // declared NOT NULL. The waypoint_id foreign key cascades updates and deletes from
        // FlowWaypoint and is checked at commit because it is deferred.
        return "CREATE TABLE IF NOT EXISTS `FlowOperatingHours`"
                + "(`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " `start` TEXT NOT NULL,"
                + " `end` TEXT NOT NULL,"
                + " `waypoint_id` TEXT, FOREIGN KEY(`waypoint_id`) REFERENCES "
                + FlowManager.getTableName(FlowWaypoint.class)
                + "(`id`) ON UPDATE CASCADE ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED);";
    }

    /**
     * For start and for end, a missing column (index -1) and a NULL value take the same path: the
     * converter receives a null Long. Otherwise the stored long is boxed and converted to a Date.
     */
    public final void readFromCursor(FlowCursor cursor, FlowOperatingHours flowOperatingHours) {
        flowOperatingHours.id = cursor.getLongOrDefault("id");
        String str = "start";
        int indexOfName = cursor.getColumnIndex(str);
        if (indexOfName != -1) {
            if (cursor.isNull(indexOfName)) {
                flowOperatingHours.start = this.dateConverter.getModelValue((Long) null);
            } else {
                flowOperatingHours.start = this.dateConverter.getModelValue(Long.valueOf(cursor.getLong(indexOfName)));
            }
        } else {
            flowOperatingHours.start = this.dateConverter.getModelValue((Long) null);
        }
        // Reuses str and indexOfName for the end column, with the same three-way branch as start.
        str = "end";
        indexOfName = cursor.getColumnIndex(str);
        if (indexOfName != -1) {
            if (cursor.isNull(indexOfName)) {
                flowOperatingHours.end = this.dateConverter.getModelValue((Long) null);
            } else {
                flowOperatingHours.end = this.dateConverter.getModelValue(Long.valueOf(cursor.getLong(indexOfName)));
            }
        } else {
            flowOperatingHours.end = this.dateConverter.getModelValue((Long) null);
        }
        flowOperatingHours.waypoint = cursor.getStringOrDefault("waypoint_id");
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, Object model) {
        readFromCursor(flowCursor, (FlowOperatingHours) model);
    }

    public final boolean existsInDb(FlowOperatingHours flowOperatingHours, DatabaseWrapper databaseWrapper) {
        // An id of 0 or below returns false without touching the database; only a positive id runs
        // the count query against primaryKeyClause.
        return flowOperatingHours.id > 0
                && SQLite.selectCountOf().from(FlowOperatingHours.class).where(primaryKeyClause(flowOperatingHours)).hasData(databaseWrapper);
    }

    @Override
    public final boolean exists(Object model, DatabaseWrapper databaseWrapper) {
        return existsInDb((FlowOperatingHours) model, databaseWrapper);
    }

    public final OperatorGroup primaryKeyClause(FlowOperatingHours flowOperatingHours) {
        OperatorGroup operatorGroup = OperatorGroup.clause();
        // The id is boxed so it can be compared through the Long-typed hoursId property.
        operatorGroup.and(hoursId.eq(Long.valueOf(flowOperatingHours.id)));
        return operatorGroup;
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(Object model) {
        return primaryKeyClause((FlowOperatingHours) model);
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Full insert that includes id; it pairs with bindStatementArgs, which supplies the id in
        // slot 1.
        return "INSERT INTO `FlowOperatingHours`(`id`,`start`,`end`,`waypoint_id`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Insert without id, paired with bindInsertArgs at offset 0, so SQLite assigns the next
        // id.
        return "INSERT INTO `FlowOperatingHours`(`start`,`end`,`waypoint_id`) VALUES (?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // The id appears in SET and in WHERE; bindUpdateArgs binds the same current id to both.
        return "UPDATE `FlowOperatingHours` SET `id`=?,`start`=?,`end`=?,`waypoint_id`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `FlowOperatingHours` WHERE `id`=?";
    }
}
