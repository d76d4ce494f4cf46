// Stand-in for Play services' fused location API (Play services is not served here). It asks
// Android's LocationManager for the fixes the request's priority calls for (GPS and network for
// high accuracy, network otherwise) and delivers them to the PendingIntent the way
// LocationManager does, with the fix under LocationManager.KEY_LOCATION_CHANGED.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /**
     * Returns nothing, where Play services returns a PendingResult of Status.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       PendingIntent callbackIntent) {
        LocationManager locationManager = locationManager(client);
        List<String> present = locationManager.getAllProviders();
        // Updates come no faster than the fastest interval, nor slower than the interval.
        long minTime = Math.min(request.getInterval(), request.getFastestInterval());
        // Every other priority, even Play services' no-power one, asks for network fixes here,
        // whereas Play services gives that priority only fixes other apps requested.
        String[] providers = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
            ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
            : new String[] {LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            if (present.contains(provider)) {
                locationManager.requestLocationUpdates(provider, minTime,
                    request.getSmallestDisplacement(), callbackIntent);
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        locationManager(client).removeUpdates(callbackIntent);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
