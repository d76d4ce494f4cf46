/*
 * Static-only factory whose one implementation forwards each call unchanged to
 * LocationServices.FusedLocationApi.
 */
package io.foxtrot.android.sdk.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Builds the FusedLocationApi that forwards to Play Services' fused location provider.
 */
public final class FusedLocationApiFactory {

  private FusedLocationApiFactory() {
  }

  /**
   * Each call returns a new instance that holds no state, so the connected GoogleApiClient must be
   * passed on every call.
   */
  public static FusedLocationApi create() {
    return new FusedLocationApi() {
      @Override
      public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                         PendingIntent intent) {
        LocationServices.FusedLocationApi.requestLocationUpdates(client, request, intent);
      }

      @Override
      public void removeUpdates(GoogleApiClient client, PendingIntent intent) {
        // Updates stop only for the same PendingIntent that was used to request them.
        LocationServices.FusedLocationApi.removeLocationUpdates(client, intent);
      }
    };
  }
}
