/*
 * Supplies the RoomLogDatabase by reading a Context from its provider and passing it to
 * LogModule.provideDatabase on every get() call.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.android.sdk.logger.db.room.RoomLogDatabase;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RoomLogDatabaseFactory implements Factory<RoomLogDatabase> {
  private final LogModule module;

  private final Provider<Context> contextProvider;

  public RoomLogDatabaseFactory(LogModule module, Provider<Context> contextProvider) {
    // Checked only when Java assertions are enabled.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public RoomLogDatabase get() {
    // A null from the module raises a NullPointerException with this message rather than handing
    // null to dependents.
    return Preconditions.checkNotNull(
        module.provideDatabase(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RoomLogDatabase> create(
      LogModule module, Provider<Context> contextProvider) {
    return new RoomLogDatabaseFactory(module, contextProvider);
  }
}
