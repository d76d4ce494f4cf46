/*
 * Supplies a RouteSyncListener by gathering four inputs and handing them to
 * ProviderModule.provideStateMachine. get() resolves the TemporalRouteMetaStore, FlowRouteStore,
 * ScheduledExecutor and BackgroundHandlerThread providers. The module then takes the Handler from
 * the thread before calling RouteSyncListener.create. A null listener throws NullPointerException
 * with the fixed message.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.BackgroundHandlerThread;
import io.foxtrot.android.sdk.state.RouteSyncListener;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StateMachineFactory implements Factory<RouteSyncListener> {
  private final ProviderModule module;

  /**
   * Feeds the first parameter of provideStateMachine, the route meta store; providerTwo feeds the
   * second, the route store.
   */
  private final Provider<TemporalRouteMetaStore> providerOne;

  private final Provider<FlowRouteStore> providerTwo;

  private final Provider<ScheduledExecutor> executorProvider;

  private final Provider<BackgroundHandlerThread> hostProvider;

  public StateMachineFactory(ProviderModule module, Provider<TemporalRouteMetaStore> providerOne, Provider<FlowRouteStore> providerTwo, Provider<ScheduledExecutor> executorProvider, Provider<BackgroundHandlerThread> hostProvider) {
    assert module != null;
    this.module = module;
    assert providerOne != null;
    this.providerOne = providerOne;
    assert providerTwo != null;
    this.providerTwo = providerTwo;
    assert executorProvider != null;
    this.executorProvider = executorProvider;
    assert hostProvider != null;
    this.hostProvider = hostProvider;
  }

  @Override
  public RouteSyncListener get() {
    // Java evaluates the four get() calls left to right, in parameter order, before the module
    // runs.
    return Preconditions.checkNotNull(
        module.provideStateMachine(providerOne.get(), providerTwo.get(), executorProvider.get(), hostProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RouteSyncListener> createFactory(ProviderModule module, Provider<TemporalRouteMetaStore> providerOne, Provider<FlowRouteStore> providerTwo, Provider<ScheduledExecutor> executorProvider, Provider<BackgroundHandlerThread> hostProvider) {
    return new StateMachineFactory(module, providerOne, providerTwo, executorProvider, hostProvider);
  }
}
