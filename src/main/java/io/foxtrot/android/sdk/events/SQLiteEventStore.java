/*
 * Keeps SDK events in the sdk_events SQLite table, passing each public operation through
 * runInTransaction on an executor built from the helper's writable database. Insert stores details
 * as Gzip-compressed bytes, and reads map rows back through SDKEventCursorMapper, so returned
 * details are Base64 text of the compressed bytes. Trimming first selects the oldest ids by
 * timestamp and then deletes those ids.
 */
package io.foxtrot.android.sdk.events;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import io.foxtrot.android.sdk.internal.EventsDatabaseHelper;
import io.foxtrot.android.sdk.internal.Gzip;
import io.foxtrot.android.sdk.internal.ListCollector;
import io.foxtrot.android.sdk.internal.PlaceholderBuilder;
import io.foxtrot.android.sdk.internal.SQLiteDatabaseExecutor;
import io.foxtrot.android.sdk.internal.SQLiteExecutorFactory;
import io.foxtrot.deps.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

public class SQLiteEventStore implements EventStore {
    private final SQLiteDatabaseExecutor database;

    private SQLiteEventStore(EventsDatabaseHelper helper) {
        this.database = SQLiteExecutorFactory.create(helper.getWritableDatabase());
    }

    public static SQLiteEventStore create(EventsDatabaseHelper helper) {
        return new SQLiteEventStore(helper);
    }

    /**
     * Maps an SDKEvent to column values; sdk_version is stored even though SDKEventCursorMapper
     * does not read it back.
     */
    private static ContentValues toContentValues(SDKEvent event) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("sdk_event_type", event.getSDKEventType().getType());
        contentValues.put("details", Gzip.compress(event.getDetails()));
        contentValues.put("timestamp", event.getTimestamp());
        contentValues.put("version", event.getVersion());
        contentValues.put("sdk_version", event.getSdkVersion());
        contentValues.put("sequence", event.getSequence());
        return contentValues;
    }

    /**
     * Ids go into a HashSet, so their order is dropped; deleteIds only needs membership.
     */
    private Set<Integer> readIds(Cursor cursor) {
        Set<Integer> ids = new HashSet<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        }
        return ids;
    }

    @Override
    public SDKEvent insert(@Nonnull SDKEvent event) {
        database.runInTransaction(database -> { insertInto(event, database); });
        return event;
    }

    private static void insertInto(SDKEvent event, SQLiteDatabase database) {
        database.insert("sdk_events", "_id", toContentValues(event));
    }

    @Override
    public List<SDKEvent2> getEventsSince(final Long timestamp) {
        return database.runInTransaction(database -> { return queryEvents(timestamp, "timestamp DESC", database); });
    }

    /**
     * Selects rows whose timestamp is strictly greater than the argument, in the order given
     * (newest first from getEventsSince). The timestamp is bound as a string argument, and
     * try-with-resources closes the cursor even if mapping throws.
     */
    private ArrayList queryEvents(Long timestamp, String orderBy, SQLiteDatabase database) {
        try (Cursor cursor = database.query("sdk_events", null, "timestamp > ?", new String[]{String.valueOf(timestamp)}, null, null, orderBy)) {
            return readEvents(cursor);
        }
    }

    /**
     * queryNumEntries returns a long; the cast to int fits the EventStore count signature.
     */
    private static Integer countEvents(SQLiteDatabase database) {
        return (int) DatabaseUtils.queryNumEntries(database, "sdk_events");
    }

    @Override
    public int count() {
        return database.runInTransaction(SQLiteEventStore::countEvents);
    }

    @Override
    public void deleteOldest(int total) {
        database.runInTransaction(database -> { deleteIds(total, database); });
    }

    /**
     * The ids are bound as string arguments against a placeholder list sized to ids.size(); for
     * total 3 with oldest ids 4, 9 and 12, the statement deletes exactly those three rows. If
     * fewer rows exist, only the ones found are deleted.
     */
    private void deleteIds(int total, SQLiteDatabase database) {
        Set<Integer> ids = selectOldestIds(total);
        String[] bindArgs = Stream.of(ids).map(String::valueOf).collect(ListCollector.toImmutableList())
                .toArray(new String[ids.size()]);

        database.delete(
                "sdk_events",
                "_id IN ( " + PlaceholderBuilder.placeholders(ids.size()) + " )",
                bindArgs
        );
    }

    @Override
    public void clear() {
        database.runInTransaction(SQLiteEventStore::deleteAll);
    }

    private static void deleteAll(SQLiteDatabase database) {
        database.delete("sdk_events", null, null);
    }

    private Set<Integer> selectOldestIds(int count) {
        return database.runInTransaction(database -> { return queryIds("timestamp ASC", count, database); });
    }

    /**
     * Returns up to count _id values ordered by ascending timestamp, using count as the LIMIT;
     * SQLite leaves the order of rows with equal timestamps unspecified.
     */
    private Set queryIds(String orderBy, int count, SQLiteDatabase database) {
        try (Cursor cursor = database.query("sdk_events", new String[]{"_id"}, null, null, null, null, orderBy, String.valueOf(count))) {
            return readIds(cursor);
        }
    }

    private ArrayList<SDKEvent2> readEvents(Cursor cursor) {
        ArrayList<SDKEvent2> sdkEvents = new ArrayList<>();
        while (cursor.moveToNext()) {
            sdkEvents.add(SDKEventCursorMapper.fromCursor(cursor));
        }
        return sdkEvents;
    }
}
