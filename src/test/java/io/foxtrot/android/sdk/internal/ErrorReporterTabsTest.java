/*
 * Checks that an error given to the reporter reaches the crash-reporting Client with dc id dc-42
 * in its user tab and the installed package's versionCode in its app tab. DeviceClientIdProvider,
 * built with that dc id, makes the Client from the ConfigHolder settings and then the ValueStore
 * reporter over it, which the test drives through setError.
 */
package io.foxtrot.android.sdk.internal;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bugsnag.android.Client;
import com.bugsnag.android.Error;

import io.foxtrot.android.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTabsTest {

  @Test
  public void reportedErrorCarriesUserDcAndAppVersionTabs() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    DeviceClientIdProvider module = new DeviceClientIdProvider("dc-42");
    Client client = module.provideClient(app, ConfigHolder.getInstance(app, R.raw.defaultfoxtrotsdk, R.raw.foxtrotsdk));
    ValueStore reporter = module.provideExceptionSender(client, LogSilently.INSTANCE);

    reporter.setError(new IllegalStateException("boom"));
    // Polls at most 100 times, 50 ms apart (about 5 s), and stops as soon as a report is kept; if
    // none is kept, get(0) below throws.
    for (int i = 0; i < 100 && client.getKeptReports().isEmpty(); i++) {
      Thread.sleep(50);
    }

    Error error = client.getKeptReports().get(0).getError();
    assertEquals("dc-42", error.getMetaData().getTab("user").get("dcId"));
    assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode,
        error.getMetaData().getTab("app").get("clientVersionCode"));
  }

  /**
   * Discards everything the reporter logs.
   */
  private enum LogSilently implements Logger {
    INSTANCE;

    @Override public void noise(String message) {}
    @Override public void warn(String message, Throwable cause) {}
    @Override public void verbose(String message) {}
    @Override public void error(String message, Throwable cause) {}
    @Override public void info(String message) {}
    @Override public void warn(String message) {}
    @Override public void error(String message) {}
  }
}
