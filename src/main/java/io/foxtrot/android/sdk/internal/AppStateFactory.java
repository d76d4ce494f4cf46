/*
 * Supplies a NonceSource to the injection graph. Each get() takes a Context from contextProvider
 * and passes it to ProviderModule.provideAppState, which builds SessionSettings. A null result
 * throws NullPointerException with the checkNotNull message. createFactory just calls the
 * constructor.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppStateFactory implements Factory<NonceSource> {
  private final ProviderModule module;

  private final Provider<Context> contextProvider;

  public AppStateFactory(ProviderModule module, Provider<Context> contextProvider) {
    // Checked only when the JVM runs with assertions enabled.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public NonceSource get() {
    return Preconditions.checkNotNull(
        module.provideAppState(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NonceSource> createFactory(ProviderModule module, Provider<Context> contextProvider) {
    return new AppStateFactory(module, contextProvider);
  }
}
