/*
 * Dagger factory that builds a LocationModeSource by passing the provided Context to
 * LoggingBridge.provideNotifier.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for the object provided by a {@link LoggingBridge} method.
 *
 * @see LoggingBridge#provideNotifier(Context)
 */
public final class NotifierFactory implements Factory<LocationModeSource> {
  private final LoggingBridge module;
  private final Provider<Context> contextProvider;

  public NotifierFactory(LoggingBridge module, Provider<Context> contextProvider) {
    // Checked only when Java assertions are enabled.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationModeSource get() {
    // The Context is resolved and the module is called again on every get(); a null return throws
    // a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideNotifier(contextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocationModeSource> create(LoggingBridge module,
                                                   Provider<Context> contextProvider) {
    return new NotifierFactory(module, contextProvider);
  }
}
