/*
 * Starts and stops a repeating alarm that sends broadcasts to WakefulMetricsReceiver. After a boot
 * it first clears clock calibrations and records a boot metric and battery metrics. On any
 * broadcast, it schedules the alarm only when LocationSource.load finds a saved location source.
 * All three alarm methods build the same PendingIntent (request code 0, WakefulMetricsReceiver
 * component), so checking, scheduling and cancelling all act on one alarm.
 */
package io.foxtrot.android.sdk.device;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.foxtrot.android.sdk.device.metrics.DefaultMetricFactory;
import io.foxtrot.android.sdk.device.metrics.MetricFactory;
import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.android.sdk.device.metrics.MetricType;
import io.foxtrot.android.sdk.device.metrics.WakefulMetricsReceiver;
import io.foxtrot.android.sdk.internal.BatteryMetrics;
import io.foxtrot.android.sdk.internal.ClockCalibrator;
import io.foxtrot.android.sdk.internal.FlowDeviceMetricStore;
import io.foxtrot.android.sdk.location.LocationSource;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class StartMetricRecordingReceiver extends BroadcastReceiver {
  /**
   * Static, so every instance in the process serializes scheduling and cancelling. This keeps the
   * check-then-set in scheduleMetricRecording atomic.
   */
  private static final Object lock = new Object();

  @Override
  public void onReceive(Context context, Intent intent) {
    // Calibrations are cleared before the boot metrics are built, so those snapshots are created
    // after the clear.
    if (intent != null && intent.getAction() != null && intent.getAction()
        .equals(Intent.ACTION_BOOT_COMPLETED)) {
      ClockCalibrator.getInstance(context).clearCalibrations();
      recordBootMetrics(context);
    }
    // Any action, boot or otherwise, reaches this check.
    if (LocationSource.load(context).isPresent()) {
      scheduleMetricRecording(context);
    }
  }

  public void cancelMetricRecording(Context context) {
    synchronized (lock) {
      AlarmManager alarmGen = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      // FLAG_UPDATE_CURRENT returns the existing PendingIntent or creates one, so cancel works
      // whether or not an alarm is set.
      PendingIntent pending =
          PendingIntent.getBroadcast(context, 0, new Intent(context, WakefulMetricsReceiver.class),
              PendingIntent.FLAG_UPDATE_CURRENT);
      alarmGen.cancel(pending);
      // Cancelling the PendingIntent itself makes isAlarmScheduled return false afterwards, so a
      // later scheduleMetricRecording creates the alarm again.
      pending.cancel();
    }
  }

  public void scheduleMetricRecording(Context ctx) {
    synchronized (lock) {
      if (!isAlarmScheduled(ctx)) {
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = PendingIntent.getBroadcast(ctx, 0,
            new Intent(ctx, WakefulMetricsReceiver.class),
            PendingIntent.FLAG_UPDATE_CURRENT);
        // A trigger time of 0 on the elapsed-realtime clock is already past, so the first
        // broadcast comes as soon as possible, then roughly every minute. The inexact repeat lets
        // the system batch deliveries, and ELAPSED_REALTIME does not wake a sleeping device.
        alarmManager
            .setInexactRepeating(AlarmManager.ELAPSED_REALTIME, 0L, TimeUnit.MINUTES.toMillis(1L),
                intent);
      }
    }
  }

  private static boolean isAlarmScheduled(Context c) {
    // FLAG_NO_CREATE returns null when no matching PendingIntent exists; a match means the same
    // request code and the same intent component.
    return PendingIntent.getBroadcast(c, 0, new Intent(c, WakefulMetricsReceiver.class),
        PendingIntent.FLAG_NO_CREATE) != null;
  }

  /**
   * Saves the boot snapshot first and then every battery snapshot, in one store created for this
   * call.
   */
  private void recordBootMetrics(Context ctx) {
    FlowDeviceMetricStore store = FlowDeviceMetricStore.create(ctx);
    MetricFactory factory = DefaultMetricFactory.create(ctx);
    MetricSnapshot bootSnapshot = factory.createMetric(MetricType.BOOT_EVENT);
    store.save(bootSnapshot);
    Collection<MetricSnapshot> battery = BatteryMetrics.create(ctx).collect();
    store.saveAll(battery);
  }
}
