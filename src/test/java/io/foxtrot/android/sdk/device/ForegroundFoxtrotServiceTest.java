/*
 * Starts ForegroundFoxtrotService under Robolectric and checks the notification it puts in the
 * foreground. The test covers the notification's title and text and the name of the channel it was
 * posted on.
 */
package io.foxtrot.android.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForegroundFoxtrotServiceTest {

  @Test
  public void createdServiceShowsTrackingNotificationOnItsChannel() {
    // setupService runs onCreate without sending a start command, so the foreground notification
    // must already be posted by the end of creation.
    ForegroundFoxtrotService service = Robolectric.setupService(ForegroundFoxtrotService.class);

    Notification notification = shadowOf(service).getLastForegroundNotification();
    assertEquals("Route in progress", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Your location is being shared with dispatch",
        notification.extras.getString(Notification.EXTRA_TEXT));
    NotificationManager manager = service.getSystemService(NotificationManager.class);
    // The channel is looked up by the notification's own channel id, so the name check holds
    // whatever id the service chose.
    assertEquals("Route tracking", manager.getNotificationChannel(notification.getChannelId()).getName());
  }
}
