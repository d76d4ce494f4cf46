/*
 * Provides the RoomLogDao for dependency injection. Each get() takes the RoomLogDatabase from its
 * provider and passes it to ControllerModule.provideRoomLogDao. A null result makes
 * Preconditions.checkNotNull throw with the given message.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.logger.db.room.RoomLogDao;
import io.foxtrot.android.sdk.logger.db.room.RoomLogDatabase;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RoomLogDaoFactory implements Factory<RoomLogDao> {
  private final ControllerModule module;

  private final Provider<RoomLogDatabase> roomDatabaseProvider;

  public RoomLogDaoFactory(
      ControllerModule module, Provider<RoomLogDatabase> roomDatabaseProvider) {
    // These are checked only when Java assertions are enabled.
    assert module != null;
    this.module = module;
    assert roomDatabaseProvider != null;
    this.roomDatabaseProvider = roomDatabaseProvider;
  }

  @Override
  public RoomLogDao get() {
    return Preconditions.checkNotNull(
        module.provideRoomLogDao(roomDatabaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A static entry point equivalent to calling the constructor.
   */
  public static Factory<RoomLogDao> create(
      ControllerModule module, Provider<RoomLogDatabase> roomDatabaseProvider) {
    return new RoomLogDaoFactory(module, roomDatabaseProvider);
  }
}
