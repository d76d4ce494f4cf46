/*
 * Supplies a PendingOperationRepository. get() resolves a DatabaseExecutor and a Logger and passes
 * both to ProviderModule.provideSyncRepository, which returns
 * PendingOperationStore.create(database, logger). A null result throws NullPointerException with
 * the message below.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SyncRepositoryFactory implements Factory<PendingOperationRepository> {
  private final ProviderModule module;

  private final Provider<DatabaseExecutor> databaseProvider;

  /**
   * Holds the Logger provider, whose value goes in as the second argument to
   * provideSyncRepository.
   */
  private final Provider<Logger> settingsProvider;

  public SyncRepositoryFactory(ProviderModule module, Provider<DatabaseExecutor> databaseProvider, Provider<Logger> settingsProvider) {
    assert module != null;
    this.module = module;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public PendingOperationRepository get() {
    // The database is resolved before the Logger.
    return Preconditions.checkNotNull(
        module.provideSyncRepository(databaseProvider.get(), settingsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PendingOperationRepository> createFactory(ProviderModule module, Provider<DatabaseExecutor> databaseProvider, Provider<Logger> settingsProvider) {
    return new SyncRepositoryFactory(module, databaseProvider, settingsProvider);
  }
}
