/*
 * Schema upgrades for the DBFlow-backed SQLite store, each a BaseMigration subclass whose migrate
 * receives the open database. Most follow one pattern: select from a model's table with limit 0 to
 * read its current columns, then run ALTER TABLE only when the named column is missing, so running
 * the step on a database that already has the column changes nothing. Other steps create indexes,
 * drop a table, delete rows or copy warehouse rows. enableWriteAheadLogging is separate: it
 * switches the database helper to write-ahead logging and initializes FlowManager first if the
 * first attempt fails.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IndexProperty;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.sql.migration.IndexPropertyMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowSQLiteOpenHelper;

import io.foxtrot.android.sdk.device.metrics.DeviceMetric;
import io.foxtrot.android.sdk.models.FlowDriver;
import io.foxtrot.android.sdk.models.IdGenerator;
import io.foxtrot.android.sdk.models.route.FlowDeliveryAttempt;
import io.foxtrot.android.sdk.models.route.FlowDeliveryAttemptAdapter;
import io.foxtrot.android.sdk.models.route.FlowDeliveryAdapter;
import io.foxtrot.android.sdk.models.route.FlowOperatingHoursAdapter;
import io.foxtrot.android.sdk.models.route.FlowRoute;
import io.foxtrot.android.sdk.models.route.FlowRouteSnapshot;
import io.foxtrot.android.sdk.models.route.FlowVehicleAdapter;
import io.foxtrot.android.sdk.models.route.FlowWarehouse;
import io.foxtrot.android.sdk.models.route.FlowWarehouseAdapter;
import io.foxtrot.android.sdk.models.route.FlowWaypoint;
import io.foxtrot.android.sdk.models.route.FlowWaypointAdapter;
import io.foxtrot.android.sdk.operations.models.FlowPendingOperation;
import io.foxtrot.android.sdk.operations.models.PendingOperationAdapter;

import java.util.List;

public class DatabaseMigrations {
    /**
     * The context is used only on the fallback path, when the first attempt throws.
     */
    public static void enableWriteAheadLogging(Context context) {
        // The first attempt assumes FlowManager is already initialized; any exception leads to a
        // default initialization and exactly one retry, and an exception on the retry goes to the
        // caller.
        try {
            ((FlowSQLiteOpenHelper) FlowManager.getDatabase(DatabaseMigrations.class).getHelper())
                    .setWriteAheadLoggingEnabled(true);
        } catch (Exception ex) {
            // The application context is passed so FlowManager does not keep a shorter-lived
            // context such as an Activity.
            FlowManager.init(new FlowConfig.Builder(context.getApplicationContext()).build());
            ((FlowSQLiteOpenHelper) FlowManager.getDatabase(DatabaseMigrations.class).getHelper())
                    .setWriteAheadLoggingEnabled(true);
        }
    }

    /**
     * Adds waitingTimeInSeconds to FlowWaypoint; no default is given, so existing rows read NULL.
     */
    public static class AddWaitingTimeMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            // limit(0) fetches no rows, so the cursor only describes the table's current columns,
            // which is all the check below needs.
            Cursor cursor = SQLite.select()
                    .from(FlowWaypoint.class)
                    .limit(0)
                    .query(database);

            // Without a cursor the column cannot be checked, so the step changes nothing.
            if (cursor != null) {
                int index = cursor.getColumnIndex("waitingTimeInSeconds");
                // getColumnIndex returns -1 for a name the cursor lacks, so -1 means the column is
                // absent.
                boolean columnExists = index != -1;

                if (!columnExists) {
                    // SQLite rejects ADD COLUMN for a name that is already present, which is why
                    // the check runs first; a second run of this migration finds the column and
                    // skips.
                    database.execSQL("ALTER TABLE 'FlowWaypoint' ADD COLUMN 'waitingTimeInSeconds' INTEGER");
                }
            }
        }
    }

    /**
     * Adds a REAL quantity column to FlowDeliveryAttempt with the same check-then-alter steps;
     * existing attempts read NULL.
     */
    public static class AddQuantityMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            Cursor cursor = SQLite.select()
                    .from(FlowDeliveryAttempt.class)
                    .limit(0)
                    .query(database);

            if (cursor != null) {
                int index = cursor.getColumnIndex("quantity");
                boolean columnExists = index != -1;

                if (!columnExists) {
                    database.execSQL("ALTER TABLE 'FlowDeliveryAttempt' ADD COLUMN 'quantity' REAL");
                }
            }

        }
    }

    /**
     * Changes nothing; the constructor's argument is ignored.
     */
    public static class NoOpMigration extends BaseMigration {

        public NoOpMigration(Class<FlowDeliveryAttempt> typeClass) {

        }

        @Override
        public void migrate(DatabaseWrapper database) {

        }
    }

    /**
     * Adds an INT foxId column to FlowRouteSnapshot when the table lacks it; existing snapshots
     * read NULL.
     */
    public static class AddWarehouseFoxIdMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            Cursor cursor = SQLite.select()
                    .from(FlowRouteSnapshot.class)
                    .limit(0)
                    .query(database);

            if (cursor != null) {
                int index = cursor.getColumnIndex("foxId");
                boolean columnExists = index != -1;

                if (!columnExists) {
                    database.execSQL("ALTER TABLE 'FlowRouteSnapshot' ADD COLUMN 'foxId' INT");
                }
            }

        }
    }

    public static class AddIsStubMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            Cursor cursor = SQLite.select()
                    .from(FlowWarehouse.class)
                    .limit(0)
                    .query(database);

            if (cursor != null) {
                int index = cursor.getColumnIndex("isStub");
                boolean columnExists = index != -1;

                if (!columnExists) {
                    database.execSQL("ALTER TABLE 'FlowWarehouse' ADD COLUMN 'isStub' INT");
                    // Runs only right after the column is added and sets isStub to 1 just on rows
                    // whose coordinates are both 0 and whose name and address equal both literals;
                    // a row at 0,0 with any other name, and every other warehouse, keeps NULL.
                    database.execSQL("UPDATE FlowWarehouse set isStub = 1 " +
                            "WHERE latitude = 0 AND longitude = 0 AND name = 'Default Warehouse'" +
                            " AND address = 'DC Warehouse';"
                    );
                }
            }
        }
    }

    public static class AddHasStartedMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            Cursor cursor = SQLite.select()
                    .from(FlowRoute.class)
                    .limit(0)
                    .query(database);

            if (cursor != null) {
                int index = cursor.getColumnIndex("hasStarted");
                boolean columnExists = index != -1;

                if (!columnExists) {
                    database.execSQL("ALTER TABLE 'FlowRoute' ADD COLUMN 'hasStarted' INT");
                    // With no WHERE clause, every route stored at upgrade time is marked as
                    // started.
                    database.execSQL("UPDATE FlowRoute set hasStarted = 1;");
                }
            }
        }
    }

    /**
     * Creates indexes only, not tables; each createIfNotExists is skipped when an index of that
     * name already exists, so the step can run again without error.
     */
    public static class CreateAllTablesMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            FlowWarehouseAdapter.routeIdIndex.createIfNotExists(database);
            FlowDeliveryAdapter.foxIdIndex.createIfNotExists(database);
            FlowDeliveryAdapter.waypointIdIndex.createIfNotExists(database);
            FlowWaypointAdapter.wpRouteIdSeqIndexProperty.createIfNotExists(database);
            FlowWaypointAdapter.foxIdIndexProperty.createIfNotExists(database);
            PendingOperationAdapter.queueGroupIndex.createIfNotExists(database);
            FlowDeliveryAttemptAdapter.attemptDeliveryIdIndex.createIfNotExists(database);
            FlowDeliveryAttemptAdapter.attemptFoxIdIndex.createIfNotExists(database);
            FlowOperatingHoursAdapter.waypointIdIndex.createIfNotExists(database);
            FlowVehicleAdapter.vehicleRouteIdIndex.createIfNotExists(database);
            FlowVehicleAdapter.plateNumberIndex.createIfNotExists(database);
        }
    }

    /**
     * Adds visibleRouteVersion to FlowDeliveryAttempt, a table also altered by the quantity and
     * routeVersion steps; existing rows read NULL.
     */
    public static class AddVisibleRouteVersionMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            Cursor cursor = SQLite.select()
                    .from(FlowDeliveryAttempt.class)
                    .limit(0)
                    .query(database);

            if (cursor != null) {
                int index = cursor.getColumnIndex("visibleRouteVersion");
                boolean columnExists = index != -1;

                if (!columnExists) {
                    database.execSQL("ALTER TABLE 'FlowDeliveryAttempt' ADD COLUMN 'visibleRouteVersion' INT");
                }
            }
        }
    }

    public static class DropLogEntryMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            // IF EXISTS makes this a no-op when the table was never created or is already gone, so
            // the step does not fail on a missing table.
            database.execSQL("DROP TABLE IF EXISTS 'FlowLogEntry';");
        }
    }

    public static class AddFlushNotifyQueuedMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            Cursor cursor = SQLite.select()
                    .from(FlowRouteSnapshot.class)
                    .limit(0)
                    .query(database);

            if (cursor != null) {
                int index = cursor.getColumnIndex("flushNotifyQueued");
                boolean columnExists = index != -1;
                if (!columnExists) {
                    // SQLite allows ADD COLUMN with NOT NULL only when a non-null default is
                    // supplied; that default of 0 is also what every existing snapshot row
                    // receives.
                    database.execSQL(
                            "ALTER TABLE 'FlowRouteSnapshot' ADD COLUMN " +
                                    "'flushNotifyQueued' INTEGER NOT NULL DEFAULT 0;"
                    );
                }
            }

        }
    }

    public static class AddDeviceMetricColumnsMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            Cursor cursor = SQLite.select()
                    .from(DeviceMetric.class)
                    .limit(0)
                    .query(database);

            if (cursor != null) {
                int index = cursor.getColumnIndex("sequence");
                boolean sequenceColumnExists = index != -1;

                // Only sequence is checked; the three columns are added as a group, so a present
                // sequence column is taken to mean all three are present.
                if (!sequenceColumnExists) {
                    database.execSQL("ALTER TABLE 'DeviceMetric' ADD COLUMN 'sequence' INTEGER;");
                    database.execSQL("ALTER TABLE 'DeviceMetric' ADD COLUMN 'wasClockSynced' INTEGER;");
                    database.execSQL("ALTER TABLE 'DeviceMetric' ADD COLUMN 'installationNonce' INTEGER;");
                }
            }

        }
    }

    public static class AddUniqueKeyHashMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            Cursor cursor = SQLite.select()
                    .from(FlowDriver.class)
                    .limit(0)
                    .query(database);

            if (cursor != null) {
                int index = cursor.getColumnIndex("uniqueKeyHash");
                boolean uniqueKeyHashColumnExists = index != -1;

                if (!uniqueKeyHashColumnExists) {
                    // Existing driver rows read NULL for uniqueKeyHash.
                    database.execSQL("ALTER TABLE 'FlowDriver' ADD COLUMN 'uniqueKeyHash' TEXT;");
                }
            }
        }
    }

    /**
     * Runs the same eleven index creations, in the same order, as CreateAllTablesMigration and can
     * also run again without error.
     */
    public static class CreateTablesMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            FlowWarehouseAdapter.routeIdIndex.createIfNotExists(database);
            FlowDeliveryAdapter.foxIdIndex.createIfNotExists(database);
            FlowDeliveryAdapter.waypointIdIndex.createIfNotExists(database);
            FlowWaypointAdapter.wpRouteIdSeqIndexProperty.createIfNotExists(database);
            FlowWaypointAdapter.foxIdIndexProperty.createIfNotExists(database);
            PendingOperationAdapter.queueGroupIndex.createIfNotExists(database);
            FlowDeliveryAttemptAdapter.attemptDeliveryIdIndex.createIfNotExists(database);
            FlowDeliveryAttemptAdapter.attemptFoxIdIndex.createIfNotExists(database);
            FlowOperatingHoursAdapter.waypointIdIndex.createIfNotExists(database);
            FlowVehicleAdapter.vehicleRouteIdIndex.createIfNotExists(database);
            FlowVehicleAdapter.plateNumberIndex.createIfNotExists(database);
        }
    }

    public static class DeleteSnapshotUploadedOperationMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            // The filter plus limit(1) reads at most one pending operation with the
            // SNAPSHOT_UPLOADED value.
            Cursor cursor = SQLite.select()
                    .from(FlowPendingOperation.class)
                    .where(PendingOperationAdapter.operationProperty.eq(RouteOperation.SNAPSHOT_UPLOADED.getValue()))
                    .limit(1)
                    .query(database);

            if (cursor != null) {
                // The delete removes every pending operation with that value, not only the single
                // row read above.
                SQLite.delete(FlowPendingOperation.class)
                        .where(PendingOperationAdapter.operationProperty.eq(RouteOperation.SNAPSHOT_UPLOADED.getValue()))
                        .execute(database);
            }
        }
    }

    public static class DeleteRouteSnapshotsMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            Cursor cursor = SQLite.select()
                    .from(FlowRouteSnapshot.class)
                    .limit(1)
                    .query(database);

            if (cursor != null) {
                // Deletes every FlowRouteSnapshot row, not only the one row fetched above; the
                // table itself stays.
                SQLite.delete(FlowRouteSnapshot.class).execute(database);
            }
        }
    }

    public static class AddDcExtIdMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            Cursor cursor = SQLite.select()
                    .from(FlowDriver.class)
                    .limit(0)
                    .query(database);

            if (cursor != null) {
                int index = cursor.getColumnIndex("dcExtId");
                boolean dcExtIdColumnExists = index != -1;

                if (!dcExtIdColumnExists) {
                    // Existing driver rows read NULL for dcExtId.
                    database.execSQL("ALTER TABLE 'FlowDriver' ADD COLUMN 'dcExtId' TEXT;");
                }
            }
        }
    }

    public static class AddOptimizableMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            Cursor cursor = SQLite.select()
                    .from(FlowRoute.class)
                    .limit(0)
                    .query(database);

            if (cursor != null) {
                int index = cursor.getColumnIndex("optimizable");
                boolean optimizableColumnExists = index != -1;
                if (!optimizableColumnExists) {
                    // Default 1 gives every existing route optimizable = 1, and NOT NULL is
                    // accepted only because that default is supplied.
                    database.execSQL(
                            "ALTER TABLE 'FlowRoute' ADD COLUMN " +
                                    "'optimizable' INTEGER NOT NULL DEFAULT 1;"
                    );
                }
            }
        }
    }

    public static class AddEndingWarehouseIdMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            Cursor cursor = SQLite.select()
                    .from(FlowRoute.class)
                    .limit(0)
                    .query(database);

            if (cursor != null) {
                // The checked name is the exact one added below, including the _id suffix;
                // existing routes read NULL.
                int index = cursor.getColumnIndex("endingWarehouse_id");
                boolean endingWarehouseIdColumnExists = index != -1;
                if (!endingWarehouseIdColumnExists) {
                    database.execSQL(
                            "ALTER TABLE 'FlowRoute' ADD COLUMN " +
                                    "'endingWarehouse_id' TEXT;"
                    );
                }
            }
        }
    }

    /**
     * Adds four columns to FlowWarehouse, then writes one extra row per stored warehouse with
     * isEndingWarehouse set to 1.
     */
    public static class AddWarehouseRouteFieldsMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            Cursor cursor = SQLite.select()
                    .from(FlowWarehouse.class)
                    .limit(0)
                    .query(database);

            if (cursor != null) {
                int index = cursor.getColumnIndex("eta");
                boolean etaColumnExists = index != -1;

                // Only eta is checked; the four columns go in together, so a present eta column is
                // taken to mean all four exist.
                if (!etaColumnExists) {
                    database.execSQL(
                            "ALTER TABLE 'FlowWarehouse' ADD COLUMN 'eta' INTEGER;");
                    database.execSQL(
                            "ALTER TABLE 'FlowWarehouse' ADD COLUMN " +
                                    "'distanceInMetersFromPreviousWaypoint' INTEGER;");
                    database.execSQL(
                            "ALTER TABLE 'FlowWarehouse' ADD COLUMN " +
                                    "'timeInSecondsFromPreviousWaypoint' INTEGER;");
                    // NOT NULL DEFAULT 0 gives every warehouse already stored isEndingWarehouse =
                    // 0.
                    database.execSQL(
                            "ALTER TABLE 'FlowWarehouse' ADD COLUMN " +
                                    "'isEndingWarehouse' INTEGER NOT NULL DEFAULT 0;");
                }

                // Insert row for ending warehouses
                List<FlowWarehouse> warehouses = SQLite.select()
                        .from(FlowWarehouse.class)
                        .queryList(database);
                // This block sits outside the column check, so it runs on every call of migrate;
                // the list is read before any insert, so rows added by the loop are not read again
                // in the same call.
                if (!warehouses.isEmpty()) {
                    // Each new row gets a fresh id from IdGenerator, the source's latitude,
                    // longitude, name, address and route id, and isEndingWarehouse = 1; eta and
                    // the distance and time columns stay NULL. String.valueOf turns a null name,
                    // address or route id into the text null, and coordinates go in unquoted
                    // through %s, so 52.5 and -1.25 are written as numeric literals.
                    for (FlowWarehouse f : warehouses) {
                        // Double quotes inside text values are doubled so they stay inside the quoted literal
                        database.execSQL(
                                String.format(
                                        "INSERT INTO `FlowWarehouse`" +
                                                "(`id`,`latitude`,`longitude`,`name`,`address`," +
                                                "`isEndingWarehouse`,`route_id`) " +
                                                "VALUES (\"%s\",%s,%s,\"%s\",\"%s\",%s,\"%s\");",
                                        IdGenerator.generateId(),
                                        f.getLocation().getLatitude(),
                                        f.getLocation().getLongitude(),
                                        String.valueOf(f.getName()).replace("\"", "\"\""),
                                        String.valueOf(f.getAddress()).replace("\"", "\"\""),
                                        1,
                                        String.valueOf(f.getRouteId()).replace("\"", "\"\"")
                                )
                        );
                    }
                }
            }
        }
    }

    public static class AddRouteVersionMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            Cursor cursor = SQLite.select()
                    .from(FlowDeliveryAttempt.class)
                    .limit(0)
                    .query(database);

            if (cursor != null) {
                int index = cursor.getColumnIndex("routeVersion");
                boolean routeVersionColumnExists = index != -1;

                if (!routeVersionColumnExists) {
                    // Existing attempts receive -2 here instead of NULL, unlike the other added
                    // columns.
                    database.execSQL(
                            "ALTER TABLE 'FlowDeliveryAttempt' ADD COLUMN " +
                                    "'routeVersion' INT DEFAULT -2;"
                    );
                }
            }
        }
    }

    /**
     * DBFlow's IndexPropertyMigration creates the index returned by getIndexProperty when it runs;
     * here that is the vehicle plate-number index, which the table-creation steps also create if
     * missing.
     */
    public static class VehiclePlateNumberIndexMigration extends IndexPropertyMigration {

        @Override
        public IndexProperty getIndexProperty() {
            return FlowVehicleAdapter.plateNumberIndex;
        }
    }

    /**
     * Uses the same mechanism to create the waypoint foxId index.
     */
    public static class WaypointFoxIdIndexMigration extends IndexPropertyMigration {

        @Override
        public IndexProperty getIndexProperty() {
            return FlowWaypointAdapter.foxIdIndexProperty;
        }
    }
}
