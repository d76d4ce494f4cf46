/*
 * Implements both access interfaces over one RoomLogDatabase with plain SQLiteDatabase calls.
 * Diagnostic requests are buffered in memory by insert and written in one transaction by flush,
 * which afterInsert calls; reading and pruning requests go straight to log_requests. Log lines are
 * written at once and read by id: getLastLogIds picks the newest ids, loadLogs fetches their rows,
 * and trimLogs keeps only the newest ids. insert and flush synchronize on this object, so queuing
 * and writing the buffer never interleave.
 */
package io.foxtrot.android.sdk.logger.db.room;

import static io.foxtrot.android.sdk.logger.db.room.RoomLogDatabase.LOGS_TABLE;
import static io.foxtrot.android.sdk.logger.db.room.RoomLogDatabase.LOG_ID;
import static io.foxtrot.android.sdk.logger.db.room.RoomLogDatabase.LOG_TEXT;
import static io.foxtrot.android.sdk.logger.db.room.RoomLogDatabase.LOG_TIMESTAMP;
import static io.foxtrot.android.sdk.logger.db.room.RoomLogDatabase.LOG_VERBOSITY;
import static io.foxtrot.android.sdk.logger.db.room.RoomLogDatabase.REQUESTS_TABLE;
import static io.foxtrot.android.sdk.logger.db.room.RoomLogDatabase.REQUEST_DATE_TIME;
import static io.foxtrot.android.sdk.logger.db.room.RoomLogDatabase.REQUEST_PAYLOAD;
import static io.foxtrot.android.sdk.logger.db.room.RoomLogDatabase.REQUEST_SYNCED;
import static io.foxtrot.android.sdk.logger.db.room.RoomLogDatabase.REQUEST_TIMESTAMP;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import io.foxtrot.android.sdk.internal.Converters;
import io.foxtrot.android.sdk.logger.models.LogEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The DAO of RoomLogDatabase, for both of its tables.
 */
public class LogDao implements RoomLogDao, RoomEventStore {
    /**
     * Supplies the readable and writable connections for both tables.
     */
    private final RoomLogDatabase database;
    /**
     * Requests queued by insert but not yet written; getAll and deleteBefore do not see them until
     * a flush succeeds.
     */
    private final List<RoomLogEntry> pending = new ArrayList<>();

    LogDao(RoomLogDatabase database) {
        this.database = database;
    }

    /**
     * Synchronized with flush, so an entry added while a flush runs waits and joins the next batch
     * instead of being cleared unwritten.
     */
    @Override
    public synchronized void insert(RoomLogEntry entry) {
        pending.add(entry);
    }

    /**
     * Delegates to flush, so it also writes entries left over from an earlier flush that failed.
     */
    @Override
    public void afterInsert() {
        flush();
    }

    @Override
    public synchronized void flush() {
        if (pending.isEmpty()) {
            return;
        }
        // All queued rows share one transaction; if any step throws, endTransaction runs without
        // the success mark, so none of the rows stay and pending keeps every entry for the next
        // flush.
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            // timestamp is the table's primary key, so two queued entries with timestamp 500 leave
            // only the later one's row.
            for (RoomLogEntry entry : pending) {
                ContentValues values = new ContentValues();
                values.put(REQUEST_TIMESTAMP, entry.getTimestamp());
                values.put(REQUEST_DATE_TIME, Converters.toMillis(entry.getDateTime()));
                values.put(REQUEST_SYNCED, entry.isSynced() ? 1 : 0);
                values.put(REQUEST_PAYLOAD, Converters.toJsonString(entry.getPayload()));
                // A request fetched again replaces its earlier row.
                db.insertWithOnConflict(REQUESTS_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // pending is cleared only after the success mark, so a failure before this point loses
            // nothing from the queue.
            db.setTransactionSuccessful();
            pending.clear();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<RoomLogEntry> getAll() {
        List<RoomLogEntry> entries = new ArrayList<>();
        try (Cursor cursor = database.getReadableDatabase().query(REQUESTS_TABLE,
                new String[] {REQUEST_TIMESTAMP, REQUEST_DATE_TIME, REQUEST_SYNCED, REQUEST_PAYLOAD},
                null, null, null, null, REQUEST_TIMESTAMP + " ASC")) {
            while (cursor.moveToNext()) {
                entries.add(new RoomLogEntry(
                        cursor.getLong(0),
                        Converters.toDateTime(cursor.getLong(1)),
                        cursor.getInt(2) != 0,
                        Converters.parseJson(cursor.getString(3))));
            }
        }
        return entries;
    }

    @Override
    public void deleteBefore(long timestamp) {
        // Inclusive: deleteBefore(100) removes a row stamped 100 along with earlier ones;
        // still-queued entries are untouched.
        database.getWritableDatabase().delete(REQUESTS_TABLE, REQUEST_TIMESTAMP + " <= ?",
                new String[] {String.valueOf(timestamp)});
    }

    @Override
    public long insertLog(long timestampMillis, int verbosity, byte[] log) {
        ContentValues values = new ContentValues();
        values.put(LOG_TIMESTAMP, timestampMillis);
        values.put(LOG_VERBOSITY, verbosity);
        values.put(LOG_TEXT, log);
        // insertOrThrow returns the new AUTOINCREMENT row id, later a LogEntry's sequence number,
        // and throws instead of returning -1 on failure.
        return database.getWritableDatabase().insertOrThrow(LOGS_TABLE, null, values);
    }

    @Override
    public long countLogs(int minVerbosity) {
        // Counts rows at or above the level, e.g. minVerbosity 3 counts WARN and ERROR lines.
        return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), LOGS_TABLE,
                LOG_VERBOSITY + " >= ?", new String[] {String.valueOf(minVerbosity)});
    }

    @Override
    public List<Long> getLastLogIds(int minVerbosity, int limit) {
        // A negative limit is clamped to 0, which selects no ids.
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = database.getReadableDatabase().query(LOGS_TABLE, new String[] {LOG_ID},
                LOG_VERBOSITY + " >= ?", new String[] {String.valueOf(minVerbosity)},
                null, null, LOG_ID + " DESC", String.valueOf(Math.max(limit, 0)))) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        // The query took ids newest first so LIMIT keeps the newest; reversing puts them oldest
        // first. Example: qualifying ids 1 to 10 with limit 3 give 10, 9, 8, returned as 8, 9, 10.
        Collections.reverse(ids);
        return ids;
    }

    @Override
    public List<LogEntry> loadLogs(List<Long> ids) {
        List<LogEntry> entries = new ArrayList<>();
        // Empty input returns an empty list without touching the database.
        if (ids.isEmpty()) {
            return entries;
        }
        // One placeholder per id, each bound as its decimal string, e.g. three ids give "?,?,?";
        // rows come back in ascending id whatever the input order, and a repeated id yields one
        // row.
        String[] args = new String[ids.size()];
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
            placeholders.append(i == 0 ? "?" : ",?");
        }
        try (Cursor cursor = database.getReadableDatabase().query(LOGS_TABLE,
                new String[] {LOG_ID, LOG_TIMESTAMP, LOG_VERBOSITY, LOG_TEXT},
                LOG_ID + " IN (" + placeholders + ")", args, null, null, LOG_ID + " ASC")) {
            while (cursor.moveToNext()) {
                entries.add(LogEntry.create(
                        cursor.getLong(0),
                        Converters.toDateTime(cursor.getLong(1)),
                        Converters.verbosityFromInt(cursor.getInt(2)),
                        cursor.getBlob(3)));
            }
        }
        return entries;
    }

    @Override
    public void trimLogs(int maxCount) {
        // Deletes every row whose id is not among the newest maxCount ids. Example: ids 1 to 120
        // with maxCount 100 leave 21 to 120; maxCount 0 or below gives an empty subquery, so every
        // row goes.
        database.getWritableDatabase().delete(LOGS_TABLE,
                LOG_ID + " NOT IN (SELECT " + LOG_ID + " FROM " + LOGS_TABLE + " ORDER BY " + LOG_ID
                        + " DESC LIMIT ?)",
                new String[] {String.valueOf(Math.max(maxCount, 0))});
    }
}
