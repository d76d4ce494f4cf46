/*
 * Dagger factory that builds a StateChangeNotifier through SdkModule.createStateHolder. It holds
 * five providers, and on each get() it asks every one of them for a value and passes the five
 * values to the module in a fixed order. No result is kept, so each get() makes a new module call,
 * and whether the dependencies are shared depends on how their providers are scoped.
 */
package io.foxtrot.android.sdk;

import io.foxtrot.android.sdk.internal.DatabaseExecutor;
import io.foxtrot.android.sdk.internal.LocationStore;
import io.foxtrot.android.sdk.internal.Logger;
import io.foxtrot.android.sdk.internal.PendingOperationRepository;
import io.foxtrot.android.sdk.state.StateChangeBroadcaster;
import io.foxtrot.android.sdk.state.StateChangeNotifier;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidedStateHandlerFactory implements Factory<StateChangeNotifier> {
  private static final boolean $assertionsDisabled;
  private final Provider<LocationStore> locationStoreProvider;
  private final SdkModule module;
  private final Provider<PendingOperationRepository> pendingOperationRepositoryProvider;
  private final Provider<Logger> loggerProvider;
  private final Provider<DatabaseExecutor> databaseExecutorProvider;
  private final Provider<StateChangeBroadcaster> stateChangeBroadcasterProvider;

  static {
    $assertionsDisabled = true;
  }

  @Override
  public StateChangeNotifier get() {
    return provideState();
  }

  /**
   * Parameter order differs from the field declaration order, and the module call in provideState
   * follows this constructor order.
   */
  public ProvidedStateHandlerFactory(SdkModule module, Provider<DatabaseExecutor> databaseExecutorProvider, Provider<LocationStore> locationStoreProvider, Provider<PendingOperationRepository> pendingOperationRepositoryProvider, Provider<Logger> loggerProvider, Provider<StateChangeBroadcaster> stateChangeBroadcasterProvider) {
    // Read once into a local; since it is always true, none of the six null assertions below can
    // throw.
    boolean z = $assertionsDisabled;
    if (!z && module == null) {
      throw new AssertionError();
    }
    this.module = module;
    if (!z && databaseExecutorProvider == null) {
      throw new AssertionError();
    }
    this.databaseExecutorProvider = databaseExecutorProvider;
    if (!z && locationStoreProvider == null) {
      throw new AssertionError();
    }
    this.locationStoreProvider = locationStoreProvider;
    if (!z && pendingOperationRepositoryProvider == null) {
      throw new AssertionError();
    }
    this.pendingOperationRepositoryProvider = pendingOperationRepositoryProvider;
    if (!z && loggerProvider == null) {
      throw new AssertionError();
    }
    this.loggerProvider = loggerProvider;
    if (!z && stateChangeBroadcasterProvider == null) {
      throw new AssertionError();
    }
    this.stateChangeBroadcasterProvider = stateChangeBroadcasterProvider;
  }

  public StateChangeNotifier provideState() {
    // Arguments are evaluated left to right, so the providers are queried in the order database
    // executor, location store, pending operation repository, logger, broadcaster; a null result
    // from the module is rejected with the message.
    return Preconditions.checkNotNull(this.module.createStateHolder(this.databaseExecutorProvider.get(), this.locationStoreProvider.get(), this.pendingOperationRepositoryProvider.get(), this.loggerProvider.get(), this.stateChangeBroadcasterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that passes its arguments straight through, in the same order as the
   * constructor.
   */
  public static Factory<StateChangeNotifier> create(SdkModule module, Provider<DatabaseExecutor> databaseExecutorProvider, Provider<LocationStore> locationStoreProvider, Provider<PendingOperationRepository> pendingOperationRepositoryProvider, Provider<Logger> loggerProvider, Provider<StateChangeBroadcaster> stateChangeBroadcasterProvider) {
    return new ProvidedStateHandlerFactory(module, databaseExecutorProvider, locationStoreProvider, pendingOperationRepositoryProvider, loggerProvider, stateChangeBroadcasterProvider);
  }
}
