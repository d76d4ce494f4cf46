/*
 * Builds a Logger by taking one value from each of four providers and passing them to
 * SdkModule.createSnapshotStore. Nothing is cached here: each get asks every provider again and
 * calls the module again. Whether instances are shared therefore depends on the providers and on
 * the scoping around this factory. The static create method only wraps the constructor.
 */
package io.foxtrot.android.sdk;

import io.foxtrot.android.sdk.internal.LogStorage;
import io.foxtrot.android.sdk.internal.Logger;
import io.foxtrot.android.sdk.internal.VerbosityLogger;
import io.foxtrot.android.sdk.state.StateChangeBroadcaster;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InternalServiceFactory implements Factory<Logger> {
  private final SdkModule module;

  private final Provider<LogStorage> eqProvider;

  private final Provider<StateChangeBroadcaster> stateProvider;

  private final Provider<VerbosityLogger> internalProvider;

  private final Provider<BackgroundHandlerThread> serviceProvider;

  public InternalServiceFactory(
      SdkModule module,
      Provider<LogStorage> eqProvider,
      Provider<StateChangeBroadcaster> stateProvider,
      Provider<VerbosityLogger> internalProvider,
      Provider<BackgroundHandlerThread> serviceProvider) {
    // These asserts run only when assertions are enabled. Without them, a null argument is stored,
    // and the NullPointerException comes on the first get instead of here.
    assert module != null;
    this.module = module;
    assert eqProvider != null;
    this.eqProvider = eqProvider;
    assert stateProvider != null;
    this.stateProvider = stateProvider;
    assert internalProvider != null;
    this.internalProvider = internalProvider;
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public Logger get() {
    // Delegating keeps get and buildLogger identical, so callers may use either one.
    return buildLogger();
  }

  public Logger buildLogger() {
    // The argument order must match createSnapshotStore's parameters. If the module returns null,
    // checkNotNull throws with the message below.
    return Preconditions.checkNotNull(module
        .createSnapshotStore(eqProvider.get(), stateProvider.get(), internalProvider.get(),
            serviceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Logger> create(
      SdkModule module,
      Provider<LogStorage> eqProvider,
      Provider<StateChangeBroadcaster> stateProvider,
      Provider<VerbosityLogger> internalProvider,
      Provider<BackgroundHandlerThread> serviceProvider) {
    return new InternalServiceFactory(module, eqProvider, stateProvider, internalProvider,
        serviceProvider);
  }
}
