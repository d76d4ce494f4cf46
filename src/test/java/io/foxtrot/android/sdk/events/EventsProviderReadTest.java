/*
 * Traces one event from the SDK's buffered sink into the SQLite store and back out through
 * EventsProvider. EventProviderUtils decodes the row, and the test checks that type, timestamp,
 * sequence and SDK version survive. Buffer settings come from the default and override raw
 * configuration resources.
 */
package io.foxtrot.android.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import io.foxtrot.android.sdk.R;
import io.foxtrot.android.sdk.internal.ConfigHolder;
import io.foxtrot.android.sdk.internal.EventsDatabaseHelper;
import io.foxtrot.android.sdk.internal.LocalSDKEventFactory;
import io.foxtrot.android.sdk.internal.SharedPreferencesSequenceSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventsProviderReadTest {

  @Test
  public void eventLoggedBySdkIsReadThroughProvider() {
    Context app = RuntimeEnvironment.getApplication();
    // The buffer is given a main-looper Handler, so work it posts runs only when that looper is
    // drained.
    EventSink sink = EventBuffer.create(
        SQLiteEventStore.create(EventsDatabaseHelper.getInstance(app)),
        EventBuffer.EventBufferConfig.fromSettings(
            ConfigHolder.getInstance(app, R.raw.defaultfoxtrotsdk, R.raw.foxtrotsdk)),
        new Handler(Looper.getMainLooper()));
    SDKEvent logged = sink.log(
        LocalSDKEventFactory.create(SharedPreferencesSequenceSource.create(app)).createIsLoggedInEvent());
    // Drains everything queued on the main looper, including what the buffer posted through the
    // handler above. This makes the event stored before the provider is queried.
    shadowOf(Looper.getMainLooper()).idle();

    Robolectric.setupContentProvider(EventsProvider.class, SDKEventsContract.EVENTS_URI.getAuthority());
    try (Cursor cursor = app.getContentResolver().query(SDKEventsContract.EVENTS_URI, null, null, null, null)) {
      // moveToFirst returns false on an empty cursor, and only the first row is decoded, so
      // exactly this one logged event is expected there.
      assertTrue(cursor.moveToFirst());
      LocalSDKEvent read = EventProviderUtils.eventFromCursor(cursor);
      assertEquals(SDKEventType.IS_LOGGED_IN, read.getSDKEventType());
      assertEquals(logged.getTimestamp(), read.getTimestamp());
      assertEquals(logged.getSequence(), read.getSequence());
      assertEquals("0.11.12", read.getSdkVersion());
    }
  }
}
