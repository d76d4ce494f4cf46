/*
 * Supplies a MetricsRecorder by passing ten dependencies to ServiceModule.createMetrics. These
 * include configuration, a RouteSyncer, a metric store, an error handler, an executor, a logger, a
 * broadcaster, a StartMetricRecordingReceiver and the Android Context. Construction, directly or
 * through create, only stores the module and providers. Every get() or provide() re-reads all ten
 * providers in parameter order and calls the module again. The returned recorder is guaranteed
 * non-null by checkNotNull, which throws instead of passing null on.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.android.sdk.device.StartMetricRecordingReceiver;
import io.foxtrot.android.sdk.device.metrics.MetricsRecorder;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A {@link Factory} implementation for {@link ServiceModule#createMetrics(ConfigHolder,
 * RouteSyncer, Selection, DeviceMetricStore, ErrorHandler, ScheduledExecutor, Logger, Broadcaster,
 * StartMetricRecordingReceiver, Context)}.
 *
 */
public final class MetricsRecorderFactory implements Factory<MetricsRecorder> {
  /**
   * Performs the actual construction in createMetrics; this factory only wires arguments into it.
   */
  private final ServiceModule module;

  private final Provider<ConfigHolder> firstProvider;

  private final Provider<RouteSyncer> secondProvider;

  private final Provider<Selection> thirdProvider;

  private final Provider<DeviceMetricStore> fourthProvider;

  private final Provider<ErrorHandler> fifthProvider;

  private final Provider<ScheduledExecutor> sixthProvider;

  private final Provider<Logger> seventhProvider;

  private final Provider<Broadcaster> eighthProvider;

  /**
   * receiverProvider and contextProvider feed the last two parameters of createMetrics, after the
   * Broadcaster, so they stay at the end of every argument list here.
   */
  private final Provider<StartMetricRecordingReceiver> receiverProvider;

  private final Provider<Context> contextProvider;

  public MetricsRecorderFactory(
      ServiceModule module,
      Provider<ConfigHolder> firstProvider,
      Provider<RouteSyncer> secondProvider,
      Provider<Selection> thirdProvider,
      Provider<DeviceMetricStore> fourthProvider,
      Provider<ErrorHandler> fifthProvider,
      Provider<ScheduledExecutor> sixthProvider,
      Provider<Logger> seventhProvider,
      Provider<Broadcaster> eighthProvider,
      Provider<StartMetricRecordingReceiver> receiverProvider,
      Provider<Context> contextProvider) {
    // Assertions are evaluated only when enabled. In a run without them, nulls are stored silently
    // and surface as NullPointerExceptions when provide() dereferences the provider.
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
    assert receiverProvider != null;
    this.receiverProvider = receiverProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  /**
   * Goes through provide() so that both entry points share the same null check and argument order.
   */
  @Override
  public MetricsRecorder get() {
    return provide();
  }

  /**
   * Example: if the fifth provider throws, the ConfigHolder, RouteSyncer, Selection and
   * DeviceMetricStore have already been fetched, but the remaining providers and createMetrics are
   * skipped. A null returned by createMetrics raises an exception carrying the message.
   */
  public MetricsRecorder provide() {
    return Preconditions.checkNotNull(
        module.createMetrics(
            firstProvider.get(),
            secondProvider.get(),
            thirdProvider.get(),
            fourthProvider.get(),
            fifthProvider.get(),
            sixthProvider.get(),
            seventhProvider.get(),
            eighthProvider.get(),
            receiverProvider.get(),
            contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Exposes the result only as a Factory of MetricsRecorder, which keeps callers independent of
   * this class.
   */
  public static Factory<MetricsRecorder> create(
      ServiceModule module,
      Provider<ConfigHolder> firstProvider,
      Provider<RouteSyncer> secondProvider,
      Provider<Selection> thirdProvider,
      Provider<DeviceMetricStore> fourthProvider,
      Provider<ErrorHandler> fifthProvider,
      Provider<ScheduledExecutor> sixthProvider,
      Provider<Logger> seventhProvider,
      Provider<Broadcaster> eighthProvider,
      Provider<StartMetricRecordingReceiver> receiverProvider,
      Provider<Context> contextProvider) {
    // The order matches the constructor exactly. All ten provider types differ, so mixing two of
    // them up is a compile-time error.
    return new MetricsRecorderFactory(
        module,
        firstProvider,
        secondProvider,
        thirdProvider,
        fourthProvider,
        fifthProvider,
        sixthProvider,
        seventhProvider,
        eighthProvider,
        receiverProvider,
        contextProvider);
  }
}
