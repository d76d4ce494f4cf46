package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.logger.db.room.LogDao;
import io.foxtrot.android.sdk.logger.db.room.RoomLogDao;
import io.foxtrot.android.sdk.logger.db.room.RoomLogDatabase;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

public class ControllerModule {

  @Singleton
  public Lifecycle createSessionManager(@Named("main-single-thread-executor") ScheduledExecutor executor,
                                 ErrorHandler errorHandler, Logger logger, DataSyncApi dataSyncApi, Selection sessionStateManager,
                                 LogStore logStore, SyncService syncService) {
    // The interval is TimeUnit.MINUTES.toMillis(30) = 1,800,000 ms.
    return DiagnosticsController.create(executor, errorHandler,
                                       TimeUnit.MINUTES.toMillis(30),
                                       logger, dataSyncApi, sessionStateManager, logStore,
                                       syncService);
  }

  /**
   * Provides a RoomLogStore for persistent storage and registers it as a
   * shutdown task with the ShutdownHandler.
   *
   * @param logDao      The room database dao
   * @param shutdownHandler The Shutdown handler for graceful shutdown.
   * @return RoomLogStore for use
   */
  @Singleton
  public LogStore provideDataStore(RoomLogDao logDao, ShutdownHandler shutdownHandler) {
    RoomLogStore roomLogStore = RoomLogStore.create(logDao);
    // The instance registered for shutdown is the same one returned to callers, so the store shut
    // down is the store in use.
    shutdownHandler.addShutdownTask(roomLogStore);
    return roomLogStore;
  }

  /**
   * Provides the Dao for logs stored in the RoomLogDatabase.
   * @param roomLogDatabase The RoomLogDatabase instance
   * @return LogDao for use to access RoomLogDatabase
   */
  @Singleton
  public LogDao provideRoomLogDao(RoomLogDatabase roomLogDatabase) {
    return roomLogDatabase.logDao();
  }
}
