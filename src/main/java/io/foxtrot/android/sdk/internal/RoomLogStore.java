/*
 * Adapts a RoomLogDao to the LogStore contract and also serves as a shutdown task. Inserts convert
 * and store entries one at a time, reads and deletes go straight to the DAO, and shutdown flushes
 * the DAO.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.logger.db.room.RoomLogDao;
import io.foxtrot.android.sdk.logger.db.room.RoomLogEntry;
import io.foxtrot.deps.annimon.stream.Stream;

import java.util.List;

public class RoomLogStore implements LogStore, ShutdownHandler.ShutdownTask {
  private final RoomLogDao database;

  private RoomLogStore(RoomLogDao database) {
    this.database = database;
  }

  public static RoomLogStore create(RoomLogDao database) {
    return new RoomLogStore(database);
  }

  @Override
  public void insertAll(List<LogEntry2> logEntries) {
    Stream.of(logEntries)
        .map(RoomLogEntry::fromLogEntry)
        .forEach(database::insert);
    // This runs once per batch, after all the single inserts, and it runs even for an empty list.
    database.afterInsert();
  }

  @Override
  public List<? extends LogEntry2> getAll() {
    return database.getAll();
  }

  @Override
  public void deleteBefore(long timestampMillis) {
    database.deleteBefore(timestampMillis);
  }

  public void flush() {
    database.flush();
  }

  // The returned task flushes the DAO during shutdown.
  @Override
  public Runnable runShutdownStep() {
    return this::flush;
  }
}
