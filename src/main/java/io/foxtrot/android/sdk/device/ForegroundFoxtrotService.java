/*
 * A service that, on Android O and later, registers a notification channel and then promotes
 * itself to the foreground. Its notification opens the host app's launch activity when tapped. On
 * older versions onCreate does nothing, and binding is not supported because onBind returns null.
 */
package io.foxtrot.android.sdk.device;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import io.foxtrot.android.sdk.R;

public class ForegroundFoxtrotService extends Service {

  @Override
  public void onCreate() {
    // NotificationChannel and the channel-id constructor of Notification.Builder exist only from
    // API 26, which is why both calls sit behind this check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = createChannel();
      showForegroundNotification(channelId);
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  private String createChannel() {
    NotificationManager notificationManager = (NotificationManager) getSystemService(
        NOTIFICATION_SERVICE);
    String name = getString(R.string.fxt_channel_name);
    String description = getString(R.string.fxt_channel_description);

    // Calling createNotificationChannel again with an existing id updates it instead of adding a
    // duplicate, so each onCreate can call it. The importance is high, but lights and vibration
    // are turned off.
    NotificationChannel channel = new NotificationChannel("foreground_channel_lirFT1uM", name,
        NotificationManager.IMPORTANCE_HIGH);
    channel.setDescription(description);
    channel.enableLights(false);
    channel.enableVibration(false);
    notificationManager.createNotificationChannel(channel);

    // Returns the same fixed id that the builder in showForegroundNotification also receives.
    return channel.getId();
  }

  private void showForegroundNotification(String channelId) {
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, createLaunchIntent(),
        PendingIntent.FLAG_IMMUTABLE);
    Notification.Builder builder = new Notification.Builder(this, "foreground_channel_lirFT1uM")
        .setContentIntent(contentIntent)
        .setSmallIcon(R.drawable.foxtrot_notification)
        .setChannelId(channelId)
        .setContentTitle(getString(R.string.fxt_foreground_title))
        .setContentText(getString(R.string.fxt_foreground_text));

    // startForeground needs a non-zero notification id, and this fixed one is used every time.
    startForeground(9124792, builder.build());
  }

  private Intent createLaunchIntent() {
    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
    // getLaunchIntentForPackage returns null when the package has no launcher activity. The empty
    // Intent keeps PendingIntent.getActivity from receiving null.
    if (launchIntent == null) {
      launchIntent = new Intent();
    }
    return launchIntent;
  }
}
