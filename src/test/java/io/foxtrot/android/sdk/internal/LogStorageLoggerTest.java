/*
 * Checks that lines logged through the Logger built by StateStoreFactory2 are written to
 * LogStorage with their verbosity, and that each write calls notifyNewLogEntries on the
 * broadcaster's notifier. LogModule supplies the storage from the user settings, a log DAO over
 * its database and the power state. Counts are taken before logging, so the assertions hold
 * whatever the store already holds.
 */
package io.foxtrot.android.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.foxtrot.android.sdk.R;
import io.foxtrot.android.sdk.logger.models.LogEntry;
import io.foxtrot.android.sdk.logger.models.VerbosityLevel;
import io.foxtrot.android.sdk.state.StateChangeBroadcaster;
import io.foxtrot.android.sdk.state.StateChangeNotifier;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogStorageLoggerTest {

  @Test
  public void loggedLinesAreStoredWithTheirVerbosity() {
    Context app = RuntimeEnvironment.getApplication();
    LogModule module = new LogModule();
    LogStorage storage = module.provideLogService(UserSettings.create(app),
        module.provideLogDao(module.provideDatabase(app)), module.providePowerState(app));
    AtomicInteger notified = new AtomicInteger();
    StateChangeBroadcaster broadcaster = StateChangeBroadcaster.create();
    // Only notifyNewLogEntries is counted; the other notifications are ignored.
    broadcaster.set(new StateChangeNotifier() {
      @Override public void notifyLocationStateChanged() {}
      @Override public void notifyOperationQueueChanged() {}
      @Override public void notifyNewLogEntries() {
        notified.incrementAndGet();
      }
    });
    Logger logger = StateStoreFactory2.create(storage, broadcaster,
        VerbosityLogger.forLevel(app.getResources().getInteger(R.integer.fxt_sdk_logcat_verbosity)),
        new Handler(Looper.getMainLooper()));

    long errorsBefore = storage.countLogs(VerbosityLevel.ERROR);
    long warningsBefore = storage.countLogs(VerbosityLevel.WARN);
    logger.warn("disk almost full");
    logger.error("upload failed", new IllegalStateException("boom"));
    // Robolectric runs tasks posted to the main looper only when it is idled, so anything the
    // logger posted through the Handler runs here, before the assertions.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(2, notified.get());
    assertEquals(errorsBefore + 1, storage.countLogs(VerbosityLevel.ERROR));
    // WARN grows by 2 after one warning and one error while ERROR grows by 1, so this test expects
    // countLogs to count entries at the given level or more severe.
    assertEquals(warningsBefore + 2, storage.countLogs(VerbosityLevel.WARN));
    // The test expects the first batch that iterateLogIds gives to hold the warning first and then
    // the error, in the order they were logged.
    List<LogEntry> entries = storage.loadEntries(storage.iterateLogIds(2, VerbosityLevel.NOISE, 10).next());
    assertEquals(VerbosityLevel.WARN, entries.get(0).getVerbosityLevel());
    assertEquals("disk almost full", new String(entries.get(0).getLog(), StandardCharsets.UTF_8));
    assertEquals(VerbosityLevel.ERROR, entries.get(1).getVerbosityLevel());
    // The error entry holds the message, a newline, then the throwable's class and message;
    // whatever follows is not checked.
    assertTrue(new String(entries.get(1).getLog(), StandardCharsets.UTF_8).startsWith("upload failed\njava.lang.IllegalStateException: boom"));
  }
}
