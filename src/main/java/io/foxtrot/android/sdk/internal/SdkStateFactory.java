/*
 * Yields a Syncable by handing thirteen dependencies to ServiceModule.createJobGraph. These
 * include configuration, a database executor, route and pending-operation storage, a Selection,
 * error handling, scheduling, a route-state dispatcher, a broadcaster, a connectivity checker, a
 * logger and an IgnoredRouteFilter. The module and providers are bound once at construction. Each
 * request then fetches every argument fresh and calls the module again, so separate calls can
 * yield separate instances unless the module itself reuses one. SessionComponentFactory takes a
 * Provider of Syncable, the type this factory produces.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.state.ConnectivityChecker;
import io.foxtrot.android.sdk.state.RouteStateDispatcher;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A {@link Factory} implementation for {@link ServiceModule#createJobGraph(ConfigHolder,
 * DatabaseExecutor, FlowRouteStore, PendingOperationRepository, RouteRepository, Selection, ErrorHandler,
 * ScheduledExecutor, RouteStateDispatcher, Broadcaster, ConnectivityChecker, Logger, IgnoredRouteFilter)}.
 *
 */
public final class SdkStateFactory implements Factory<Syncable> {
  /**
   * Performs the construction in createJobGraph; this field is assigned once and read on each
   * provide().
   */
  private final ServiceModule module;

  /**
   * The providers are numbered in the parameter order of createJobGraph, from ConfigHolder first
   * to IgnoredRouteFilter thirteenth. That order must be preserved in the constructor, provide()
   * and create().
   */
  private final Provider<ConfigHolder> firstProvider;

  private final Provider<DatabaseExecutor> secondProvider;

  private final Provider<FlowRouteStore> thirdProvider;

  private final Provider<PendingOperationRepository> fourthProvider;

  private final Provider<RouteRepository> fifthProvider;

  private final Provider<Selection> sixthProvider;

  private final Provider<ErrorHandler> seventhProvider;

  private final Provider<ScheduledExecutor> eighthProvider;

  private final Provider<RouteStateDispatcher> ninthProvider;

  private final Provider<Broadcaster> tenthProvider;

  private final Provider<ConnectivityChecker> eleventhProvider;

  private final Provider<Logger> twelfthProvider;

  private final Provider<IgnoredRouteFilter> thirteenthProvider;

  public SdkStateFactory(
      ServiceModule module,
      Provider<ConfigHolder> firstProvider,
      Provider<DatabaseExecutor> secondProvider,
      Provider<FlowRouteStore> thirdProvider,
      Provider<PendingOperationRepository> fourthProvider,
      Provider<RouteRepository> fifthProvider,
      Provider<Selection> sixthProvider,
      Provider<ErrorHandler> seventhProvider,
      Provider<ScheduledExecutor> eighthProvider,
      Provider<RouteStateDispatcher> ninthProvider,
      Provider<Broadcaster> tenthProvider,
      Provider<ConnectivityChecker> eleventhProvider,
      Provider<Logger> twelfthProvider,
      Provider<IgnoredRouteFilter> thirteenthProvider) {
    // These checks fire only if assertions are enabled. Without them a null provider is kept and
    // causes a NullPointerException at its get() call inside provide().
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
    assert ninthProvider != null;
    this.ninthProvider = ninthProvider;
    assert tenthProvider != null;
    this.tenthProvider = tenthProvider;
    assert eleventhProvider != null;
    this.eleventhProvider = eleventhProvider;
    assert twelfthProvider != null;
    this.twelfthProvider = twelfthProvider;
    assert thirteenthProvider != null;
    this.thirteenthProvider = thirteenthProvider;
  }

  /**
   * Forwarding to provide() keeps a single code path, so the null check applies however the
   * instance is obtained.
   */
  @Override
  public Syncable get() {
    return provide();
  }

  /**
   * The thirteen get() calls are evaluated left to right, each once per call. An exception from,
   * say, the ninth provider leaves the last four untouched and skips createJobGraph. The module's
   * result, not its inputs, is what checkNotNull guards.
   */
  public Syncable provide() {
    return Preconditions.checkNotNull(
        module.createJobGraph(
            firstProvider.get(),
            secondProvider.get(),
            thirdProvider.get(),
            fourthProvider.get(),
            fifthProvider.get(),
            sixthProvider.get(),
            seventhProvider.get(),
            eighthProvider.get(),
            ninthProvider.get(),
            tenthProvider.get(),
            eleventhProvider.get(),
            twelfthProvider.get(),
            thirteenthProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that returns the interface type. It performs no work beyond calling the
   * constructor.
   */
  public static Factory<Syncable> create(
      ServiceModule module,
      Provider<ConfigHolder> firstProvider,
      Provider<DatabaseExecutor> secondProvider,
      Provider<FlowRouteStore> thirdProvider,
      Provider<PendingOperationRepository> fourthProvider,
      Provider<RouteRepository> fifthProvider,
      Provider<Selection> sixthProvider,
      Provider<ErrorHandler> seventhProvider,
      Provider<ScheduledExecutor> eighthProvider,
      Provider<RouteStateDispatcher> ninthProvider,
      Provider<Broadcaster> tenthProvider,
      Provider<ConnectivityChecker> eleventhProvider,
      Provider<Logger> twelfthProvider,
      Provider<IgnoredRouteFilter> thirteenthProvider) {
    // Arguments are in constructor order. The thirteen provider types are all different, so a
    // transposition would not compile.
    return new SdkStateFactory(
        module,
        firstProvider,
        secondProvider,
        thirdProvider,
        fourthProvider,
        fifthProvider,
        sixthProvider,
        seventhProvider,
        eighthProvider,
        ninthProvider,
        tenthProvider,
        eleventhProvider,
        twelfthProvider,
        thirteenthProvider);
  }
}
