/*
 * A storage contract for log entries: batch insert, read-all, and deletion by timestamp cutoff.
 */
package io.foxtrot.android.sdk.internal;

import java.util.List;

public interface LogStore {
  void insertAll(List<LogEntry2> logEntries);

  List<? extends LogEntry2> getAll();

  void deleteBefore(long timestampMillis);
}
