/*
 * Starts an NtpResponder on port 11123 answering three hours ahead, lets the ClockCalibrator
 * singleton run its sources, and checks that a CalibratedClock over the elapsed-realtime clock,
 * SystemClock2 and that calibrator reads about three hours ahead of the wall clock. Calibrations
 * are cleared first, so the wait below is not ended by one left from earlier.
 */
package io.foxtrot.android.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.raizlabs.android.dbflow.config.FlowManager;

import io.foxtrot.standin.NtpResponder;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The clock SdkBootstrap installs, calibrated against the NTP responder the settings name
 * (sdk.ntp.host / sdk.ntp.port), whose clock runs three hours ahead of this machine's.
 */
@RunWith(RobolectricTestRunner.class)
public class NtpCalibratedClockTest {
  private static final long SERVER_AHEAD_MILLIS = TimeUnit.HOURS.toMillis(3);

  @After
  public void closeDatabase() {
    // Tears down DBFlow after each test so the next test starts without an open database.
    FlowManager.destroy();
  }

  @Test
  public void calibratedClockTakesTheResponderOffset() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    NtpResponder responder = NtpResponder.start(11123, SERVER_AHEAD_MILLIS);
    try {
      ClockCalibrator calibrator = ClockCalibrator.getInstance(context);
      calibrator.clearCalibrations();
      Clock clock = new CalibratedClock(new ElapsedRealtimeClock(), SystemClock2.getInstance(), calibrator);

      calibrator.startSources();
      // Waits at most 20 seconds for a calibration, checking every 50 ms; on timeout the loop just
      // ends and the assertions decide.
      long deadline = System.currentTimeMillis() + 20_000;
      while (!calibrator.hasCalibration() && System.currentTimeMillis() < deadline) {
        Thread.sleep(50);
      }

      // At least one request must have reached the responder, so the offset can have come from it.
      assertTrue(responder.requests() > 0);
      // Robolectric's elapsed-realtime clock is simulated, so allow minutes against the 3 h offset.
      long expected = System.currentTimeMillis() + SERVER_AHEAD_MILLIS;
      // Expected is wall time plus 10,800,000 ms with a 300,000 ms tolerance; a clock that stayed
      // uncalibrated would be off by about 3 h and fail.
      assertEquals(expected, clock.now().getMillis(), TimeUnit.MINUTES.toMillis(5));
    } finally {
      responder.stop();
    }
  }
}
