/*
 * Immutable value returned by LogDao.loadLogs: the row id, the time as a Joda DateTime, the level
 * and the raw message bytes, set once through create and read through getters.
 */
package io.foxtrot.android.sdk.logger.models;

import org.joda.time.DateTime;

/**
 * One stored log line. The sequence number is its row id, so it grows with every insert.
 */
public final class LogEntry {
    private final long sequenceNumber;
    private final DateTime timestamp;
    private final VerbosityLevel verbosityLevel;
    /**
     * Message bytes, UTF-8 when written by RoomLogStorage; getLog returns this same array, not a
     * copy.
     */
    private final byte[] log;

    private LogEntry(long sequenceNumber, DateTime timestamp, VerbosityLevel verbosityLevel, byte[] log) {
        this.sequenceNumber = sequenceNumber;
        this.timestamp = timestamp;
        this.verbosityLevel = verbosityLevel;
        this.log = log;
    }

    public static LogEntry create(long sequenceNumber, DateTime timestamp, VerbosityLevel verbosityLevel, byte[] log) {
        return new LogEntry(sequenceNumber, timestamp, verbosityLevel, log);
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }

    public VerbosityLevel getVerbosityLevel() {
        return verbosityLevel;
    }

    public byte[] getLog() {
        return log;
    }
}
