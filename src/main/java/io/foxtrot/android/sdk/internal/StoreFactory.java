/*
 * Dagger factory that builds the CurrentProvider by passing the provided Context to
 * LoggingBridge.provideStore, which creates a CachedLocationStore.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for the object provided by a {@link LoggingBridge} method.
 *
 * @see LoggingBridge#provideStore(Context)
 */
public final class StoreFactory implements Factory<CurrentProvider> {
  private final LoggingBridge module;
  private final Provider<Context> contextProvider;

  public StoreFactory(LoggingBridge module,
                      Provider<Context> contextProvider) {
    // Checked only when Java assertions are enabled.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public CurrentProvider get() {
    // Resolves the Context and calls the module on every get(); a null store is turned into a
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideStore(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CurrentProvider> create(
      LoggingBridge module,
      Provider<Context> contextProvider) {
    return new StoreFactory(module, contextProvider);
  }
}
