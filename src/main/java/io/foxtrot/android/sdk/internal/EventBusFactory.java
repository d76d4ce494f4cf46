/*
 * Produces a ShutdownHandler by collecting eleven dependencies from their providers and passing
 * them to ServiceModule.createRouteService. The dependencies include a session handler, an
 * executor, the Android Context, several stores, an API client and an EventSink. The providers are
 * fixed at construction, either directly or through the static create. Each get() or provide()
 * then pulls every argument again and invokes the module anew, so this class holds no built
 * instance. The result is never handed back as null, because checkNotNull turns a null into an
 * exception.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.android.sdk.events.EventSink;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A {@link Factory} implementation for {@link ServiceModule#createRouteService(SessionHandler,
 * ScheduledExecutor, Context, FlowRouteStore, SettingsStore, ModelStore, DatabaseExecutor, TemporalRouteMetaStore,
 * DeviceMetricStore, ApiClient, EventSink)}.
 *
 */
public final class EventBusFactory implements Factory<ShutdownHandler> {
  /**
   * Target of every provide() call; it is shared by reference and never replaced after
   * construction.
   */
  private final ServiceModule module;

  /**
   * The numbered providers plus contextProvider follow createRouteService's parameter order. The
   * Context provider sits third, between the ScheduledExecutor and FlowRouteStore providers.
   */
  private final Provider<SessionHandler> firstProvider;

  private final Provider<ScheduledExecutor> secondProvider;

  private final Provider<Context> contextProvider;

  private final Provider<FlowRouteStore> thirdProvider;

  private final Provider<SettingsStore> fourthProvider;

  private final Provider<ModelStore> fifthProvider;

  private final Provider<DatabaseExecutor> sixthProvider;

  private final Provider<TemporalRouteMetaStore> seventhProvider;

  private final Provider<DeviceMetricStore> eighthProvider;

  private final Provider<ApiClient> ninthProvider;

  private final Provider<EventSink> tenthProvider;

  public EventBusFactory(
      ServiceModule module,
      Provider<SessionHandler> firstProvider,
      Provider<ScheduledExecutor> secondProvider,
      Provider<Context> contextProvider,
      Provider<FlowRouteStore> thirdProvider,
      Provider<SettingsStore> fourthProvider,
      Provider<ModelStore> fifthProvider,
      Provider<DatabaseExecutor> sixthProvider,
      Provider<TemporalRouteMetaStore> seventhProvider,
      Provider<DeviceMetricStore> eighthProvider,
      Provider<ApiClient> ninthProvider,
      Provider<EventSink> tenthProvider) {
    // Java assertions are checked only when enabled at runtime, so in a normal run these lines
    // just assign. A null provider would then show up as a NullPointerException on the first
    // provide().
    assert module != null;
    this.module = module;
    assert firstProvider != null;
    this.firstProvider = firstProvider;
    assert secondProvider != null;
    this.secondProvider = secondProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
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
  }

  /**
   * Delegates so that callers going through the Factory interface and direct callers of provide()
   * get identical behaviour.
   */
  @Override
  public ShutdownHandler get() {
    return provide();
  }

  /**
   * All eleven get() calls are made once per call, left to right. A provider that throws stops the
   * sequence before createRouteService runs. A null argument is passed to the module unchecked;
   * only the module's return value is checked.
   */
  public ShutdownHandler provide() {
    return Preconditions.checkNotNull(
        module.createRouteService(
            firstProvider.get(),
            secondProvider.get(),
            contextProvider.get(),
            thirdProvider.get(),
            fourthProvider.get(),
            fifthProvider.get(),
            sixthProvider.get(),
            seventhProvider.get(),
            eighthProvider.get(),
            ninthProvider.get(),
            tenthProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Returns the instance typed as Factory, so callers depend only on the interface and not on this
   * class.
   */
  public static Factory<ShutdownHandler> create(
      ServiceModule module,
      Provider<SessionHandler> firstProvider,
      Provider<ScheduledExecutor> secondProvider,
      Provider<Context> contextProvider,
      Provider<FlowRouteStore> thirdProvider,
      Provider<SettingsStore> fourthProvider,
      Provider<ModelStore> fifthProvider,
      Provider<DatabaseExecutor> sixthProvider,
      Provider<TemporalRouteMetaStore> seventhProvider,
      Provider<DeviceMetricStore> eighthProvider,
      Provider<ApiClient> ninthProvider,
      Provider<EventSink> tenthProvider) {
    // The argument order must mirror the constructor. Every provider has a distinct type, so a
    // swapped pair would not compile.
    return new EventBusFactory(
        module,
        firstProvider,
        secondProvider,
        contextProvider,
        thirdProvider,
        fourthProvider,
        fifthProvider,
        sixthProvider,
        seventhProvider,
        eighthProvider,
        ninthProvider,
        tenthProvider);
  }
}
