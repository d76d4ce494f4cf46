/*
 * Owns the SQLite file and its schema through SQLiteOpenHelper and hands out the single LogDao
 * bound to it. getInstance creates the helper lazily; the file and tables are made by onCreate
 * when a connection is first opened, not at construction. Column names are package constants
 * shared with LogDao, so the SQL in both classes agrees.
 */
package io.foxtrot.android.sdk.logger.db.room;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's log database: stored log lines (table logs) and the queued diagnostic requests (table
 * log_requests). One instance per process, shared by every caller of getInstance.
 */
public class RoomLogDatabase extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "fxt_sdk_logs.db";
    /**
     * Raising this without adding steps to onUpgrade would leave existing files on the old schema.
     */
    private static final int DATABASE_VERSION = 1;

    static final String LOGS_TABLE = "logs";
    static final String LOG_ID = "id";
    static final String LOG_TIMESTAMP = "timestamp";
    static final String LOG_VERBOSITY = "verbosity";
    static final String LOG_TEXT = "log";

    static final String REQUESTS_TABLE = "log_requests";
    /**
     * Primary key of log_requests, so each request needs a distinct timestamp; LogDao's
     * replace-on-conflict writes rely on it.
     */
    static final String REQUEST_TIMESTAMP = "timestamp";
    static final String REQUEST_DATE_TIME = "date_time";
    static final String REQUEST_SYNCED = "synced";
    static final String REQUEST_PAYLOAD = "payload";

    private static RoomLogDatabase instance;

    private final LogDao logDao;

    private RoomLogDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.logDao = new LogDao(this);
    }

    public static synchronized RoomLogDatabase getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context rather than the caller's stops the static field from
            // holding an Activity; the first caller's context is used for good.
            instance = new RoomLogDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public LogDao logDao() {
        return logDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses a deleted id, so after trimming, new lines still get larger
        // ids and ordering by id stays insertion order.
        db.execSQL("CREATE TABLE " + LOGS_TABLE + " ("
                + LOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + LOG_TIMESTAMP + " INTEGER NOT NULL, "
                + LOG_VERBOSITY + " INTEGER NOT NULL, "
                + LOG_TEXT + " BLOB NOT NULL)");
        // Serves the verbosity filters in the count and newest-id queries.
        db.execSQL("CREATE INDEX logs_verbosity ON " + LOGS_TABLE + " (" + LOG_VERBOSITY + ")");
        db.execSQL("CREATE TABLE " + REQUESTS_TABLE + " ("
                + REQUEST_TIMESTAMP + " INTEGER PRIMARY KEY, "
                + REQUEST_DATE_TIME + " INTEGER NOT NULL, "
                + REQUEST_SYNCED + " INTEGER NOT NULL, "
                + REQUEST_PAYLOAD + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }
}
