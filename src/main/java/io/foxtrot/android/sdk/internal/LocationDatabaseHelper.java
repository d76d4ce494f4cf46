/*
 * Manages the SQLite database holding timestamped location fixes, at schema version 3. onCreate
 * builds the timestamped_locations table directly in its current layout, while onUpgrade steps an
 * older database forward: the version-2 step adds an auth-token index and the version-3 step
 * rebuilds the table through a temporary copy. Downgrades are routed through the same upgrade
 * code.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocationDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new versions on
     * the next open.
     */
    private final static int DB_VERSION = 3;
    private final static String SDK_LOCATION_DATABASE_NAME = "foxtrot.db";
    private final static String TABLE_TIMESTAMPED_LOCATIONS = "timestamped_locations";
    private final static String TABLE_TEMP_LOCATIONS_MIGRATE = "temp_locations";

    public LocationDatabaseHelper(Context context) {
        super(context, SDK_LOCATION_DATABASE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets the version-3 layout here and never runs onUpgrade, so this
        // definition must match the table built in migrateLocationsTable.
        db.execSQL(
                "CREATE TABLE " + TABLE_TIMESTAMPED_LOCATIONS + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                        ",accuracy REAL" +
                        ",altitude REAL" +
                        ",auth_token TEXT NOT NULL" +
                        ",bearing REAL" +
                        ",gps_timestamp INTEGER" +
                        ",latitude REAL NOT NULL" +
                        ",location_data_source TEXT NOT NULL" +
                        ",longitude REAL NOT NULL" +
                        ",nonce INTEGER NOT NULL" +
                        ",sequence INTEGER NOT NULL" +
                        ",signal_strength REAL" +
                        ",signal_type TEXT" +
                        ",speed REAL" +
                        ",timestamp TEXT NOT NULL" +
                        " )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old, int current) {
        // The checks are not exclusive and run in order, so a version-1 database gets both steps:
        // the index first, then the table rebuild.
        if (old < 2) {
            // Version 2 added an index on the auth token.
            db.execSQL("CREATE INDEX IF NOT EXISTS "
                    + "location_authtoken"
                    + " ON "
                    + TABLE_TIMESTAMPED_LOCATIONS
                    + " ( "
                    + "auth_token"
                    + " )"
            );
        }
        if (old < 3) {
            // Version 3 rebuilds the locations table, keeping its rows.
            migrateLocationsTable(db, old, current);
        }
    }

    private void migrateLocationsTable(SQLiteDatabase db, int old, int current) {
        // Create the table under a temporary name, copy the rows over and swap it in.
        db.execSQL(
                "CREATE TABLE " + TABLE_TEMP_LOCATIONS_MIGRATE + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                        ",accuracy REAL" +
                        ",altitude REAL" +
                        ",auth_token TEXT NOT NULL" +
                        ",bearing REAL" +
                        ",gps_timestamp INTEGER" +
                        ",latitude REAL NOT NULL" +
                        ",location_data_source TEXT NOT NULL" +
                        ",longitude REAL NOT NULL" +
                        ",nonce INTEGER NOT NULL" +
                        ",sequence INTEGER NOT NULL" +
                        ",signal_strength REAL" +
                        ",signal_type TEXT" +
                        ",speed REAL" +
                        ",timestamp TEXT NOT NULL" +
                        " )");
        // The _id column is left out of the copy, so AUTOINCREMENT assigns fresh ids to the copied
        // rows.
        db.execSQL("INSERT INTO " + TABLE_TEMP_LOCATIONS_MIGRATE
                + "(accuracy, altitude, auth_token, bearing, gps_timestamp, latitude, location_data_source, longitude, nonce, sequence, signal_strength, signal_type, speed, timestamp)"
                + " SELECT accuracy, altitude, auth_token, bearing, gps_timestamp, latitude, location_data_source, longitude, nonce, sequence, signal_strength, signal_type, speed, timestamp FROM "
                + TABLE_TIMESTAMPED_LOCATIONS);
        // The old table is dropped only after its rows are copied, and SQLiteOpenHelper runs
        // onUpgrade inside a transaction, so a failure part-way leaves the original table in
        // place.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIMESTAMPED_LOCATIONS);
        // Renaming puts the rebuilt table under the name that onCreate and the upgrade steps use.
        db.execSQL("ALTER TABLE " + TABLE_TEMP_LOCATIONS_MIGRATE + " RENAME TO " + TABLE_TIMESTAMPED_LOCATIONS);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int old, int current) {
        // With old greater than current, neither version check in onUpgrade matches, so going from
        // 4 to 3 runs no statements; overriding still replaces SQLiteOpenHelper's default
        // onDowngrade, which throws.
        onUpgrade(db, old, current);
    }
}
