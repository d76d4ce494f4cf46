/*
 * Static-only helper with one ordered call: persist the token, then fire an explicit broadcast at
 * the receiver.
 */
package io.foxtrot.android.sdk.location;

import android.content.Context;
import android.content.Intent;

import io.foxtrot.android.sdk.device.StartMetricRecordingReceiver;

/**
 * Announces whose location is now tracked: stores it as the location source, then asks
 * StartMetricRecordingReceiver to start metric recording, which it does once a source is stored.
 */
public final class LocationBroadcaster {

  private LocationBroadcaster() {
  }

  public static void publish(Context context, String authToken) {
    // Saved first so that the receiver the broadcast wakes can already load the token.
    LocationSource.save(context, authToken);
    context.sendBroadcast(new Intent(context, StartMetricRecordingReceiver.class));
  }
}
