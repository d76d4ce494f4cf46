/*
 * Builds the LogStore for dependency injection. Each get() asks the RoomLogDao provider and then
 * the ShutdownHandler provider for an instance, and passes both to
 * ControllerModule.provideDataStore. Preconditions.checkNotNull throws with the given message if
 * that method returns null, so the failure shows up at lookup time.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.logger.db.room.RoomLogDao;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventStoreFactory implements Factory<LogStore> {
  private final ControllerModule module;

  private final Provider<RoomLogDao> logDaoProvider;

  private final Provider<ShutdownHandler> sourceProvider;

  public EventStoreFactory(
      ControllerModule module,
      Provider<RoomLogDao> logDaoProvider,
      Provider<ShutdownHandler> sourceProvider) {
    // These asserts run only when Java assertions are enabled. Without them, a null argument is
    // stored and fails on the first get().
    assert module != null;
    this.module = module;
    assert logDaoProvider != null;
    this.logDaoProvider = logDaoProvider;
    assert sourceProvider != null;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public LogStore get() {
    return Preconditions.checkNotNull(
        module.provideDataStore(logDaoProvider.get(), sourceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LogStore> create(
      ControllerModule module,
      Provider<RoomLogDao> logDaoProvider,
      Provider<ShutdownHandler> sourceProvider) {
    return new EventStoreFactory(module, logDaoProvider, sourceProvider);
  }
}
