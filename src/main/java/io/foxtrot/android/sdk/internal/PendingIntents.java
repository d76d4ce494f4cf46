package io.foxtrot.android.sdk.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import io.foxtrot.android.sdk.location.WakefulLocationReceiver;

/**
 * Convenience factory class for creating the key PendingIntents used in this component.
 */
public class PendingIntents {

  public static PendingIntent createWakefulIntent(Context context) {
    // Every call uses the same request code, component and flag, so it yields a matching
    // PendingIntent and removal calls cancel updates registered by earlier requests.
    return PendingIntent.getBroadcast(context, 1,
        new Intent(context, WakefulLocationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
  }
}
