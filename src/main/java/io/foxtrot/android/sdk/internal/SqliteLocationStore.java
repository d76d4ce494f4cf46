/*
 * Persists location readings as rows of the timestamped_locations table through
 * LocationDatabaseHelper, opening and closing a database handle on each call. insert flattens a
 * reading into columns, writing NULL for absent optional values and the timestamp as a UTC string;
 * getRecent and readLocations rebuild readings from those columns and pair each with its row id.
 * Those ids, together with the auth_token column, drive deletion, oldest and newest lookups, and
 * range counts.
 */
package io.foxtrot.android.sdk.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import io.foxtrot.common.core.models.Location;
import io.foxtrot.common.core.models.LocationReading;
import io.foxtrot.common.core.models.LocationSource;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class SqliteLocationStore implements LocationStore {

    private final LocationDatabaseHelper dbHelper;

    private SqliteLocationStore(Context context) {
        this.dbHelper = new LocationDatabaseHelper(context);
    }

    public static SqliteLocationStore create(Context context) {
        return new SqliteLocationStore(context);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public Long insert(LocationReading location) {
        Preconditions.checkNotNull(location, "Cannot insert null TimestampedLocation");
        ContentValues values = new ContentValues();
        // Absent optional values are stored as NULL so readLocations can tell them from a real
        // zero.
        values.put("accuracy", location.getAccuracy().orElse(null));
        values.put("altitude", location.getAltitude().orElse(null));
        values.put("auth_token", location.getAuthToken());
        values.put("bearing", location.getBearing().orElse(null));
        values.put("gps_timestamp", location.getGpsTimestamp().orElse(null));
        values.put("latitude", location.getLocation().getLatitude());
        // The source is stored by its string value and restored with LocationSource.fromValue.
        values.put("location_data_source", location.getLocationDataSource().getValue());
        values.put("longitude", location.getLocation().getLongitude());
        values.put("nonce", location.getNonce());
        values.put("sequence", location.getSequence());
        values.put("signal_strength", location.getSignalStrength().orElse(null));
        values.put("signal_type", location.getSignalType().orElse(null));
        values.put("speed", location.getSpeed().orElse(null));
        // Joda DateTime has timezone; sqlite doesn't. Save time in UTC to get original value.
        values.put("timestamp", location.getTimestamp().withZone(DateTimeZone.UTC).toString());

        // Try-with-resources closes the database once the insert finishes, so each call opens its
        // own handle.
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            return db.insert("timestamped_locations", "_id", values);
        }
    }

    @Override
    public List<Pair<Long, LocationReading>> getRecent(int limit) {
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            // Sorting the timestamp strings works because every row is written in the same UTC
            // format, where text order matches time order; limit caps the row count.
            try (Cursor cursor = db.query("timestamped_locations", null, null, null, null, null, "timestamp DESC", String.valueOf(limit))) {
                return readLocations(cursor);
            }

        }
    }

    @Override
    public long count() {
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            return DatabaseUtils.queryNumEntries(db, "timestamped_locations");
        }
    }


    @Override
    public void delete(Collection<Long> ids) {
        // One string argument per id, matched by one placeholder per id in the IN clause, so
        // ids.size() must agree for both.
        String[] args = Stream.of(ids).map(String::valueOf).collect(ListCollector.toImmutableList()).toArray(new String[ids.size()]);
        String whereClause = "_id IN ( " + PlaceholderBuilder.placeholders(ids.size()) + " )";
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            db.delete("timestamped_locations", whereClause, args);
        }
    }

    @Override
    public int deleteByAuthToken(String nonce) {
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            // Deletes every row carrying the given auth token and returns how many were removed.
            return db.delete("timestamped_locations", "auth_token = ?", new String[]{nonce});
        }
    }

    @Override
    public Optional<Long> getOldestId(String nonce) {
        return queryIdByAuthToken(nonce, true);
    }

    @Override
    public Optional<Long> getNewestId(String nonce) {
        return queryIdByAuthToken(nonce, false);
    }

    @Override
    public long countInRange(Long oldest, Long newest) {
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            // BETWEEN is inclusive at both ends and filters only on _id, so rows of any auth token
            // inside the range are counted.
            return DatabaseUtils.queryNumEntries(db, "timestamped_locations", "_id BETWEEN ? AND ?", new String[]{String.valueOf(oldest), String.valueOf(newest)});
        }
    }

    private Optional<Long> queryIdByAuthToken(String nonce, boolean asc) {
        // Ascending order with limit 1 yields the smallest id for the token (oldest), descending
        // the largest (newest); no matching rows yields empty.
        String order = asc ? " ASC" : " DESC";
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            try (Cursor cursor = db.query("timestamped_locations", new String[]{"_id"}, "auth_token = ?", new String[]{nonce}, null, null, "_id" + order, "1")) {
                if (cursor.moveToNext()) {
                    return Optional.of(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                } else {
                    return Optional.empty();
                }
            }
        }
    }

    /**
     * Columns are looked up by name; getColumnIndexOrThrow fails if the table lacks one. An
     * optional column stored as NULL reads back as absent, not as 0.
     */
    private ArrayList<Pair<Long, LocationReading>> readLocations(Cursor cursor) {
        ArrayList<Pair<Long, LocationReading>> result = Lists.newArrayList();
        while (cursor.moveToNext()) {
            LocationReading.ReadingBuilder builder = LocationReading.builder();
            // Latitude and longitude are read without a null check, as insert always writes them.
            Double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
            Double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
            builder.setLocation(Location.create(latitude, longitude));
            String timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
            // The stored UTC string is parsed and kept in UTC, so the reading has the same instant
            // it was saved with.
            builder.setTimestamp(new DateTime(timestamp).withZone(DateTimeZone.UTC));
            if (!isNull(cursor, "gps_timestamp")) builder.setGpsTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("gps_timestamp")));
            if (!isNull(cursor, "accuracy")) builder.setAccuracy(cursor.getDouble(cursor.getColumnIndexOrThrow("accuracy")));
            if (!isNull(cursor, "bearing")) builder.setBearing(cursor.getDouble(cursor.getColumnIndexOrThrow("bearing")));
            if (!isNull(cursor, "speed")) builder.setSpeed(cursor.getDouble(cursor.getColumnIndexOrThrow("speed")));
            if (!isNull(cursor, "altitude")) builder.setAltitude(cursor.getDouble(cursor.getColumnIndexOrThrow("altitude")));
            if (!isNull(cursor, "signal_strength")) builder.setSignalStrength(cursor.getInt(cursor.getColumnIndexOrThrow("signal_strength")));
            builder.setSignalType(cursor.getString(cursor.getColumnIndexOrThrow("signal_type")));
            builder.setSequence(cursor.getInt(cursor.getColumnIndexOrThrow("sequence")));
            builder.setNonce(cursor.getInt(cursor.getColumnIndexOrThrow("nonce")));
            builder.setLocationDataSource(LocationSource.fromValue(cursor.getString(cursor.getColumnIndexOrThrow("location_data_source"))));
            builder.setAuthToken(cursor.getString(cursor.getColumnIndexOrThrow("auth_token")));

            // The row id is paired with the reading so callers can later delete or range-count by
            // id.
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            Pair<Long, LocationReading> pair = Pair.create(id, builder.build());
            result.add(pair);
        }
        return result;
    }

    private static boolean isNull(Cursor cursor, String column) {
        // Checks for SQL NULL in the named column of the current row.
        return cursor.isNull(cursor.getColumnIndexOrThrow(column));
    }
}
