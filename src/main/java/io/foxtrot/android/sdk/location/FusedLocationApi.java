/*
 * Lets callers start and stop fused location updates delivered to a PendingIntent without calling
 * LocationServices directly; FusedLocationApiFactory supplies the real implementation.
 */
package io.foxtrot.android.sdk.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

/**
 * The fused location calls PlayLocationClient makes, behind an interface of the SDK's own.
 */
public interface FusedLocationApi {

  void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent intent);

  void removeUpdates(GoogleApiClient client, PendingIntent intent);
}
