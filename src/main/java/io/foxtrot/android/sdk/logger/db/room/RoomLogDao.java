/*
 * Operations on the log_requests table, each row keyed by its timestamp; getAll and deleteBefore
 * see only rows already written, not those still queued.
 */
package io.foxtrot.android.sdk.logger.db.room;

import java.util.List;

/**
 * Access to the queued diagnostic requests. insert only queues a row; afterInsert writes the
 * queued rows in one transaction, and flush writes whatever is still queued.
 */
public interface RoomLogDao {
    void insert(RoomLogEntry entry);

    void afterInsert();

    List<RoomLogEntry> getAll();

    /**
     * Deletes the requests whose timestamp is at or before the given one.
     */
    void deleteBefore(long timestamp);

    void flush();
}
