/*
 * Creates a SyncService by asking ServiceModule.createNotifier to combine seven dependencies.
 * These are a RouteSyncer, log storage, a Selection, the flow route store, a DeviceInfoProvider,
 * an EventStore and a LogStore. The providers are captured once at construction. Each request then
 * draws a fresh value from all of them in parameter order and builds through the module again. A
 * null return is turned into an exception by checkNotNull.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.device.DeviceInfoProvider;
import io.foxtrot.android.sdk.events.EventStore;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A {@link Factory} implementation for {@link ServiceModule#createNotifier(RouteSyncer,
 * LogStorage, Selection, FlowRouteStore, DeviceInfoProvider, EventStore, LogStore)}.
 *
 */
public final class EventsModuleFactory implements Factory<SyncService> {
  /**
   * Holds the createNotifier method that assembles the SyncService; it is set once and shared by
   * every call.
   */
  private final ServiceModule module;

  private final Provider<RouteSyncer> firstProvider;

  private final Provider<LogStorage> secondProvider;

  private final Provider<Selection> thirdProvider;

  private final Provider<FlowRouteStore> fourthProvider;

  private final Provider<DeviceInfoProvider> fifthProvider;

  private final Provider<EventStore> sixthProvider;

  private final Provider<LogStore> seventhProvider;

  public EventsModuleFactory(
      ServiceModule module,
      Provider<RouteSyncer> firstProvider,
      Provider<LogStorage> secondProvider,
      Provider<Selection> thirdProvider,
      Provider<FlowRouteStore> fourthProvider,
      Provider<DeviceInfoProvider> fifthProvider,
      Provider<EventStore> sixthProvider,
      Provider<LogStore> seventhProvider) {
    // These checks run only with assertions enabled. With them disabled, a null provider is
    // accepted and fails only on the first provide().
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
  }

  @Override
  public SyncService get() {
    return provide();
  }

  /**
   * If any provider throws, the providers after it are never consulted and createNotifier is not
   * called. Values the providers return go to the module without a null check here.
   */
  public SyncService provide() {
    return Preconditions.checkNotNull(
        module.createNotifier(
            firstProvider.get(),
            secondProvider.get(),
            thirdProvider.get(),
            fourthProvider.get(),
            fifthProvider.get(),
            sixthProvider.get(),
            seventhProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Lets callers obtain a Factory without naming this concrete class; it adds no checks beyond the
   * constructor's.
   */
  public static Factory<SyncService> create(
      ServiceModule module,
      Provider<RouteSyncer> firstProvider,
      Provider<LogStorage> secondProvider,
      Provider<Selection> thirdProvider,
      Provider<FlowRouteStore> fourthProvider,
      Provider<DeviceInfoProvider> fifthProvider,
      Provider<EventStore> sixthProvider,
      Provider<LogStore> seventhProvider) {
    return new EventsModuleFactory(
        module, firstProvider, secondProvider, thirdProvider, fourthProvider, fifthProvider, sixthProvider, seventhProvider);
  }
}
