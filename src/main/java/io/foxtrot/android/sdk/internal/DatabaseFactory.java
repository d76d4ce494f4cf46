/*
 * Supplies the DatabaseExecutor that the route, driver, sync, calibration and snapshot store
 * factories take as input. get() passes a Context from contextProvider to
 * ProviderModule.provideDatabase, which builds FlowDatabaseExecutor.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseFactory implements Factory<DatabaseExecutor> {
  private final ProviderModule module;

  private final Provider<Context> contextProvider;

  public DatabaseFactory(ProviderModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public DatabaseExecutor get() {
    // Calls the module each time, and a null executor throws NullPointerException with the message
    // below.
    return Preconditions.checkNotNull(
        module.provideDatabase(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DatabaseExecutor> createFactory(ProviderModule module, Provider<Context> contextProvider) {
    return new DatabaseFactory(module, contextProvider);
  }
}
