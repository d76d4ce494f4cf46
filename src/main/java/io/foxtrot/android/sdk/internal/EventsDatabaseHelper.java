/*
 * Opens the SQLite database that stores SDK events, through one process-wide helper instance. When
 * the database is first created, it builds the sdk_events table with indexes on timestamp and
 * sequence.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventsDatabaseHelper extends SQLiteOpenHelper {

    private static final String SDK_EVENTS_DATABASE_NAME = "fxt_events.db";
    private static final int DB_VERSION = 1;

    private static EventsDatabaseHelper instance;

    private EventsDatabaseHelper(Context context) {
        super(context, SDK_EVENTS_DATABASE_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that threads asking at the same time get one helper; the context from the
     * first call is the one kept, and contexts passed later are ignored.
     */
    public static synchronized EventsDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EventsDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database does not exist yet; IF NOT EXISTS
        // keeps these statements from failing if the table or indexes are already there.
        String createStatement = "CREATE TABLE IF NOT EXISTS sdk_events ("
                + "_id INTEGER PRIMARY KEY NOT NULL,"
                + "sdk_event_type TEXT NOT NULL,"
                + "details BLOB,"
                + "timestamp INTEGER NOT NULL,"
                + "version INTEGER NOT NULL,"
                + "sdk_version TEXT NOT NULL,"
                + "sequence INTEGER NOT NULL"
                + " )";
        db.execSQL(createStatement);

        // Indexes on timestamp and sequence let lookups and ordering by either column avoid a full
        // table scan.
        String timestampIdxStatement = "CREATE INDEX IF NOT EXISTS events_timestamp"
                + " ON sdk_events"
                + " ( timestamp )";
        db.execSQL(timestampIdxStatement);

        String sequenceIdxStatement = "CREATE INDEX IF NOT EXISTS events_sequence"
                + " ON sdk_events"
                + " ( sequence )";
        db.execSQL(sequenceIdxStatement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Only one schema version exists, so there is nothing to migrate.
    }

}
