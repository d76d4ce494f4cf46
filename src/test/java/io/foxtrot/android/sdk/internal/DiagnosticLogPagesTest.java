/*
 * Follows a queued diagnostic-log request end to end. Log lines are written to Room storage and a
 * LOGS request is put in the queue. DefaultSyncService.syncAll then uploads the matching lines in
 * pages through a RouteSyncer proxy that records every enqueueEvent call. The test expects three
 * pages, then an empty queue.
 */
package io.foxtrot.android.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.foxtrot.android.sdk.logger.db.room.RoomLogDatabase;
import io.foxtrot.android.sdk.logger.models.VerbosityLevel;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.gson.JsonParser;
import io.foxtrot.deps.google.guava.collect.ImmutableList;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticLogPagesTest {

  @Test
  public void queuedLogRequestIsUploadedInPagesAndDequeued() {
    Context app = RuntimeEnvironment.getApplication();
    LogModule logs = new LogModule();
    RoomLogDatabase db = logs.provideDatabase(app);
    LogStorage storage = logs.provideLogService(UserSettings.create(app), logs.provideLogDao(db), logs.providePowerState(app));
    // 250 INFO lines plus one VERBOSE line, 251 entries in all. The request asks for the last 250
    // at min_log_verbosity 2, and the pages below must total 250 (100 + 100 + 50).
    for (int i = 0; i < 250; i++) {
      storage.insertLog(Clocks.now(), VerbosityLevel.INFO, "line " + i);
    }
    storage.insertLog(Clocks.now(), VerbosityLevel.VERBOSE, "below the requested level");
    LogStore queue = RoomLogStore.create(db.logDao());
    queue.insertAll(ImmutableList.of(RouteJson.dataRequestFromJson(JsonParser.parseString(
        "{\"request_id\":7,\"request_timestamp\":1700000000,\"requested_data\":[\"LOGS\"],"
            + "\"params\":{\"num_last_log_entries\":250,\"min_log_verbosity\":2}}").getAsJsonObject())));

    List<Object[]> pages = new ArrayList<>();
    // Every RouteSyncer call returns null; only enqueueEvent calls are recorded, keeping their
    // full argument arrays in call order.
    RouteSyncer api = (RouteSyncer) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {RouteSyncer.class}, (proxy, method, args) -> {
          if (method.getName().equals("enqueueEvent")) {
            pages.add(args);
          }
          return null;
        });
    // The selection carries the driver key that the upload runs under.
    Selection session = Selection.of(Optional.empty(), "key", "value")
        .select(DriverAssignment.create(null, "driver-key"));

    DefaultSyncService.create(api, storage, session, null, null, null, queue).syncAll();

    assertEquals(3, pages.size());
    for (int page = 0; page < 3; page++) {
      Object[] args = pages.get(page);
      assertEquals(SyncDataType.LOGS, args[4]);
      // The 250 lines are expected in pages of at most 100, so the third page holds 50. args[6] is
      // the zero-based page index and args[7] the total page count, 3.
      assertEquals(page == 2 ? 50 : 100, ((List<?>) ((Map<?, ?>) args[5]).get("logs")).size());
      assertEquals(page, args[6]);
      assertEquals(3, args[7]);
    }
    // The request must be dequeued once all its pages are sent, so a later sync would not upload
    // it again.
    assertTrue(queue.getAll().isEmpty());
  }
}
