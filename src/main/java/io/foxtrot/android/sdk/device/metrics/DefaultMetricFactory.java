/*
 * Builds MetricSnapshot values, stamping each one with a sequence number, the installation nonce,
 * the clock calibration state and the current time. create wires in the sources backed by the
 * application context; each createMetric call then reads them at that moment.
 */
package io.foxtrot.android.sdk.device.metrics;

import android.content.Context;

import io.foxtrot.android.sdk.internal.ClockCalibrator;
import io.foxtrot.android.sdk.internal.Clocks;
import io.foxtrot.android.sdk.internal.NonceSource;
import io.foxtrot.android.sdk.internal.SequenceSource;
import io.foxtrot.android.sdk.internal.SessionSettings;
import io.foxtrot.android.sdk.internal.SharedPreferencesSequenceSource;

public class DefaultMetricFactory implements MetricFactory {
  private final SequenceSource uptimeSource;
  private final ClockCalibrator clockSync;
  private final NonceSource batteryMonitor;

  private DefaultMetricFactory(SequenceSource uptimeSource,
      ClockCalibrator clockSync, NonceSource batteryMonitor) {
    this.uptimeSource = uptimeSource;
    this.clockSync = clockSync;
    this.batteryMonitor = batteryMonitor;
  }

  public static DefaultMetricFactory create(Context ctx) {
    // Every source is built from the application context, never from the caller's context.
    Context appCtx = ctx.getApplicationContext();
    SharedPreferencesSequenceSource seqSource = SharedPreferencesSequenceSource.create(appCtx);
    ClockCalibrator clockSync = ClockCalibrator.getInstance(appCtx);
    // SessionSettings supplies the installation nonce.
    SessionSettings monitor = SessionSettings.create(appCtx);
    return new DefaultMetricFactory(seqSource, clockSync, monitor);
  }

  @Override
  public MetricSnapshot createMetric(MetricType type) {
    // Uses "" as the value.
    return createMetric(type, "");
  }

  @Override
  public MetricSnapshot createMetric(MetricType type, String value) {
    // Every call advances the sequence through next(). wasClockSynced and the timestamp reflect
    // the state at the moment of the call, not when the factory was built.
    return ImmutableMetricSnapshot.builder().setType(type)
        .setValue(value)
        .setSequence(uptimeSource.next())
        .setInstallationNonce(batteryMonitor.getInstallationNonce())
        .setWasClockSynced(clockSync.hasCalibration())
        .setTimestamp(Clocks.now().getMillis())
        .build();
  }
}
