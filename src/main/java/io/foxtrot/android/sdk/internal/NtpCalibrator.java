/*
 * Gets an NTP calibration on a new thread for each startSync call and retries every 10 seconds
 * until one attempt succeeds. It then reports a Calibration of elapsed time in nanoseconds and NTP
 * time in milliseconds to the listener.
 */
package io.foxtrot.android.sdk.internal;

import java.util.concurrent.TimeUnit;

import static io.foxtrot.deps.annimon.stream.Optional.of;

public class NtpCalibrator {
  private final NtpClient ntpClient;

  public NtpCalibrator(NtpClient ntpClient) {
    this.ntpClient = ntpClient;
  }

  void startSync(ClockCalibrator.CalibrationListener listener) {
    new Thread(() -> {
      syncUntilSuccess(listener);
    }).start();
  }

  private void syncUntilSuccess(ClockCalibrator.CalibrationListener listener) {
    boolean synced = trySync(listener);

    while (!synced) {
      try {
        Thread.sleep(10000L);
      } catch (InterruptedException e) {
        // Interruption is ignored, so the loop keeps retrying.
        ;
      }
      synced = trySync(listener);
    }
  }

  private boolean trySync(ClockCalibrator.CalibrationListener listener) {
    try {
      // The argument 60 * 1000 is 60000; a false result or any exception counts as a failed
      // attempt.
      if (ntpClient.requestSync(60 * 1000)) {
        Calibration calibration = new Calibration(TimeUnit.MILLISECONDS.toNanos(ntpClient.getElapsedMillis()), ntpClient.getNtpTimeMillis());
        listener.onCalibration(of(calibration));
        Tracker.log("ntp sync success");
        return true;
      }
    } catch (Exception e) {
      ;
    }
    return false;
  }
}
