/*
 * Operations on the logs table used by RoomLogStorage: insert one encoded line, count by minimum
 * level, select the newest ids, load rows by id and cap the table size.
 */
package io.foxtrot.android.sdk.logger.db.room;

import io.foxtrot.android.sdk.logger.models.LogEntry;

import java.util.List;

/**
 * Access to the stored log lines. Verbosity values are VerbosityLevel ints; "at least" means that
 * level or a more severe one.
 */
public interface RoomEventStore {
    /**
     * Returns the new row's id.
     */
    long insertLog(long timestampMillis, int verbosity, byte[] log);

    long countLogs(int minVerbosity);

    /**
     * Ids of the newest logs of at least minVerbosity, at most limit of them, oldest first.
     */
    List<Long> getLastLogIds(int minVerbosity, int limit);

    /**
     * The logs with these ids, in id order; unknown ids are skipped.
     */
    List<LogEntry> loadLogs(List<Long> ids);

    /**
     * Keeps the newest maxCount logs and deletes the rest.
     */
    void trimLogs(int maxCount);
}
