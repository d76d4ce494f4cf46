/*
 * Supplies the ModelStore that holds the stored driver record. get() passes the DatabaseExecutor
 * from databaseProvider to ProviderModule.provideDriverRepository, which wraps it in
 * FlowDriverRepository.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DriverRepositoryFactory implements Factory<ModelStore> {
  private final ProviderModule module;

  private final Provider<DatabaseExecutor> databaseProvider;

  public DriverRepositoryFactory(ProviderModule module, Provider<DatabaseExecutor> databaseProvider) {
    assert module != null;
    this.module = module;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ModelStore get() {
    // checkNotNull throws NullPointerException with the message below if the module returns null.
    return Preconditions.checkNotNull(
        module.provideDriverRepository(databaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ModelStore> createFactory(ProviderModule module, Provider<DatabaseExecutor> databaseProvider) {
    return new DriverRepositoryFactory(module, databaseProvider);
  }
}
