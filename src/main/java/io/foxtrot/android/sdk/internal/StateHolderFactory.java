/*
 * Supplies a RouteFetcher by passing six dependencies from their providers to
 * ServiceModule.createDeliveryService. These are a database executor, the flow route store, a
 * route-state dispatcher, a scheduled executor, an error handler and a RouteSyncer. Every get() or
 * provide() draws fresh values and calls the module again. checkNotNull converts a null result
 * into an exception.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.state.RouteStateDispatcher;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A {@link Factory} implementation for
 * {@link ServiceModule#createDeliveryService(DatabaseExecutor, FlowRouteStore, RouteStateDispatcher, ScheduledExecutor,
 *  ErrorHandler, RouteSyncer)}.
 *
 */
public final class StateHolderFactory implements Factory<RouteFetcher> {
  /**
   * Holds createDeliveryService, the method that builds the RouteFetcher; it is never reassigned.
   */
  private final ServiceModule module;

  private final Provider<DatabaseExecutor> firstProvider;

  private final Provider<FlowRouteStore> secondProvider;

  private final Provider<RouteStateDispatcher> thirdProvider;

  private final Provider<ScheduledExecutor> fourthProvider;

  private final Provider<ErrorHandler> fifthProvider;

  private final Provider<RouteSyncer> sixthProvider;

  public StateHolderFactory(
      ServiceModule module,
      Provider<DatabaseExecutor> firstProvider,
      Provider<FlowRouteStore> secondProvider,
      Provider<RouteStateDispatcher> thirdProvider,
      Provider<ScheduledExecutor> fourthProvider,
      Provider<ErrorHandler> fifthProvider,
      Provider<RouteSyncer> sixthProvider) {
    // These run only with assertions enabled. Without them, a null provider is stored and surfaces
    // as a NullPointerException when provide() calls it.
    assert module != null;
    this.module = module;
    assert firstProvider != null;
    this.firstProvider = firstProvider;
    assert secondProvider != null;
    this.secondProvider = secondProvider;
    assert thirdProvider != null;
    this.thirdProvider = thirdProvider;
    assert fourthProvider != null;
    this.fourthProvider = fourthProvider;
    assert fifthProvider != null;
    this.fifthProvider = fifthProvider;
    assert sixthProvider != null;
    this.sixthProvider = sixthProvider;
  }

  @Override
  public RouteFetcher get() {
    return provide();
  }

  /**
   * Providers are read left to right, in createDeliveryService's parameter order. A failure in one
   * stops the rest and the module call. Only the returned RouteFetcher is checked for null, not
   * the arguments.
   */
  public RouteFetcher provide() {
    return Preconditions.checkNotNull(
        module.createDeliveryService(
            firstProvider.get(),
            secondProvider.get(),
            thirdProvider.get(),
            fourthProvider.get(),
            fifthProvider.get(),
            sixthProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Convenience constructor wrapper that returns the Factory interface type.
   */
  public static Factory<RouteFetcher> create(
      ServiceModule module,
      Provider<DatabaseExecutor> firstProvider,
      Provider<FlowRouteStore> secondProvider,
      Provider<RouteStateDispatcher> thirdProvider,
      Provider<ScheduledExecutor> fourthProvider,
      Provider<ErrorHandler> fifthProvider,
      Provider<RouteSyncer> sixthProvider) {
    // The order matches the constructor, and the six provider types differ, so a swap would not
    // compile.
    return new StateHolderFactory(
        module,
        firstProvider,
        secondProvider,
        thirdProvider,
        fourthProvider,
        fifthProvider,
        sixthProvider);
  }
}
