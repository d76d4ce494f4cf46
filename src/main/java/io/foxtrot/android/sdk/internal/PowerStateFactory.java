/*
 * Dagger-style factory that builds PowerState by fetching a Context from its provider and passing
 * it to LogModule on every get. Construction only stores the module and the provider.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies PowerState from the context provider through LogModule.providePowerState.
 */
public final class PowerStateFactory implements Factory<PowerState> {
  private final LogModule module;

  private final Provider<Context> contextProvider;

  public PowerStateFactory(LogModule module, Provider<Context> contextProvider) {
    // These asserts run only when the JVM has assertions enabled. Otherwise a null argument is
    // stored and fails later, in get.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public PowerState get() {
    // Nothing is cached here, so each get asks the provider and the module again. A null from the
    // module throws NullPointerException with this message rather than being returned.
    return Preconditions.checkNotNull(
        module.providePowerState(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PowerState> create(LogModule module, Provider<Context> contextProvider) {
    return new PowerStateFactory(module, contextProvider);
  }
}
