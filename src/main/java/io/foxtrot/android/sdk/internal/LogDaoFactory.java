/*
 * Supplies a LogDao on each get() by asking the database provider for a RoomLogDatabase and
 * passing it to LogModule.provideLogDao.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.logger.db.room.LogDao;
import io.foxtrot.android.sdk.logger.db.room.RoomLogDatabase;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LogDaoFactory implements Factory<LogDao> {
  private final LogModule module;

  private final Provider<RoomLogDatabase> databaseProvider;

  public LogDaoFactory(LogModule module, Provider<RoomLogDatabase> databaseProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null is stored without
    // complaint.
    assert module != null;
    this.module = module;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public LogDao get() {
    // A null from the module becomes a NullPointerException carrying this message instead of being
    // returned.
    return Preconditions.checkNotNull(
        module.provideLogDao(databaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LogDao> create(LogModule module, Provider<RoomLogDatabase> databaseProvider) {
    return new LogDaoFactory(module, databaseProvider);
  }
}
