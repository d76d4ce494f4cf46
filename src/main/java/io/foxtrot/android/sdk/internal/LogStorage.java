/*
 * Abstracts log persistence: entries are inserted one at a time, their ids are read back in
 * batches through an iterator, and each batch of ids loads its entries.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.logger.models.LogEntry;
import io.foxtrot.android.sdk.logger.models.VerbosityLevel;

import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

public interface LogStorage {

    void insertLog(DateTime timestamp, VerbosityLevel verbosityLevel, String message);

    Iterator<List<Long>> iterateLogIds(int inPowerSaveMode, VerbosityLevel verbosity, int batchSize);

    List<LogEntry> loadEntries(List<Long> key);

    long countLogs(VerbosityLevel verbosityLevel);
}
