/*
 * Produces a DeliveryStatusReporter by passing eight dependencies to
 * ServiceModule.createRouteDeliveryService. These are a database executor, the flow route store, a
 * RouteSyncer, a scheduled executor, an error handler, an ErrorStateDispatcher, a
 * RouteStateDispatcher and a CurrentProvider. The constructor or create binds the providers once.
 * Each request fetches every argument afresh in parameter order and invokes the module anew, so
 * this class keeps no built reporter. A null return is refused by checkNotNull.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.state.ErrorStateDispatcher;
import io.foxtrot.android.sdk.state.RouteStateDispatcher;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A {@link Factory} implementation for {@link ServiceModule#createRouteDeliveryService(DatabaseExecutor,
 * FlowRouteStore, RouteSyncer, ScheduledExecutor, ErrorHandler, ErrorStateDispatcher, RouteStateDispatcher, CurrentProvider)}.
 *
 */
public final class StateStoreFactory implements Factory<DeliveryStatusReporter> {
  /**
   * Performs the construction in createRouteDeliveryService; it is shared by every call and fixed
   * after construction.
   */
  private final ServiceModule module;

  private final Provider<DatabaseExecutor> firstProvider;

  private final Provider<FlowRouteStore> secondProvider;

  private final Provider<RouteSyncer> thirdProvider;

  private final Provider<ScheduledExecutor> fourthProvider;

  private final Provider<ErrorHandler> fifthProvider;

  /**
   * ErrorStateDispatcher and RouteStateDispatcher are separate parameters in sixth and seventh
   * position. Their providers must stay in that order, which the distinct types enforce at compile
   * time.
   */
  private final Provider<ErrorStateDispatcher> sixthProvider;

  private final Provider<RouteStateDispatcher> seventhProvider;

  private final Provider<CurrentProvider> eighthProvider;

  public StateStoreFactory(
      ServiceModule module,
      Provider<DatabaseExecutor> firstProvider,
      Provider<FlowRouteStore> secondProvider,
      Provider<RouteSyncer> thirdProvider,
      Provider<ScheduledExecutor> fourthProvider,
      Provider<ErrorHandler> fifthProvider,
      Provider<ErrorStateDispatcher> sixthProvider,
      Provider<RouteStateDispatcher> seventhProvider,
      Provider<CurrentProvider> eighthProvider) {
    // These hold only when assertions are enabled at runtime. Otherwise nulls pass through and
    // fail at the matching get() call inside provide().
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
    assert seventhProvider != null;
    this.seventhProvider = seventhProvider;
    assert eighthProvider != null;
    this.eighthProvider = eighthProvider;
  }

  /**
   * Routes through provide() so the Factory interface and direct callers share one path and one
   * null check.
   */
  @Override
  public DeliveryStatusReporter get() {
    return provide();
  }

  /**
   * The eight get() calls happen once per call, left to right. If the ErrorHandler provider
   * throws, the two dispatchers and the CurrentProvider are never fetched and the module is
   * skipped. Arguments reach the module unchecked; the null check covers only the result.
   */
  public DeliveryStatusReporter provide() {
    return Preconditions.checkNotNull(
        module.createRouteDeliveryService(
            firstProvider.get(),
            secondProvider.get(),
            thirdProvider.get(),
            fourthProvider.get(),
            fifthProvider.get(),
            sixthProvider.get(),
            seventhProvider.get(),
            eighthProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Returns the factory as its interface type and adds no checks of its own beyond the
   * constructor's.
   */
  public static Factory<DeliveryStatusReporter> create(
      ServiceModule module,
      Provider<DatabaseExecutor> firstProvider,
      Provider<FlowRouteStore> secondProvider,
      Provider<RouteSyncer> thirdProvider,
      Provider<ScheduledExecutor> fourthProvider,
      Provider<ErrorHandler> fifthProvider,
      Provider<ErrorStateDispatcher> sixthProvider,
      Provider<RouteStateDispatcher> seventhProvider,
      Provider<CurrentProvider> eighthProvider) {
    // Arguments follow the constructor's order exactly, so each provider lands in the field that
    // feeds its matching module parameter.
    return new StateStoreFactory(
        module,
        firstProvider,
        secondProvider,
        thirdProvider,
        fourthProvider,
        fifthProvider,
        sixthProvider,
        seventhProvider,
        eighthProvider);
  }
}
