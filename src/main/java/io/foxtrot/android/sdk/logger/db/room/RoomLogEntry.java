/*
 * Immutable value with the four columns of a request row; LogDao builds it when reading rows, and
 * fromLogEntry converts other LogEntry2 objects before they are queued.
 */
package io.foxtrot.android.sdk.logger.db.room;

import io.foxtrot.android.sdk.internal.LogEntry2;
import io.foxtrot.deps.google.gson.JsonObject;

import org.joda.time.DateTime;

/**
 * A row of the log_requests table: a queued diagnostic request.
 */
public final class RoomLogEntry extends LogEntry2 {
    /**
     * Primary key in log_requests, so entries with equal timestamps replace each other when
     * written.
     */
    private final long timestamp;
    private final DateTime dateTime;
    private final boolean synced;
    private final JsonObject payload;

    /**
     * Package-private: code outside this package obtains instances only through fromLogEntry.
     */
    RoomLogEntry(long timestamp, DateTime dateTime, boolean synced, JsonObject payload) {
        this.timestamp = timestamp;
        this.dateTime = dateTime;
        this.synced = synced;
        this.payload = payload;
    }

    /**
     * Copies the four values of any LogEntry2, the form LogDao.insert accepts.
     */
    public static RoomLogEntry fromLogEntry(LogEntry2 entry) {
        return new RoomLogEntry(entry.getTimestamp(), entry.getDateTime(), entry.isSynced(), entry.getPayload());
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public DateTime getDateTime() {
        return dateTime;
    }

    @Override
    public boolean isSynced() {
        return synced;
    }

    @Override
    public JsonObject getPayload() {
        return payload;
    }
}
