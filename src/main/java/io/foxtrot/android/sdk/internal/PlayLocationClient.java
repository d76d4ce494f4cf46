/*
 * Drives Play Services fused location updates from LocationConfig changes. onConfigChanged stores
 * the config, then requests updates at once if the GoogleApiClient is connected, or calls
 * connect() so that onConnected makes the request; onStateChanged removes the updates. Request and
 * removal use the same wakeful broadcast PendingIntent, so they match. The config sits in an
 * AtomicReference, replaced on change and read whenever a request is built.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

import io.foxtrot.android.sdk.location.FusedLocationApi;
import io.foxtrot.deps.google.guava.base.Strings;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Enacts the logic around requesting (or not requesting) updates from Play Services Fused Location
 * Provider. Listens for Google Play Services connectivity changes.
 */
public class PlayLocationClient implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationConfigListener {

  private final AtomicReference<LocationConfig> config = new AtomicReference<>();
  private final Context context;
  private final GoogleApiClient client;
  private final FusedLocationApi locationApi;
  private final ValueStore stateStore;

  private PlayLocationClient(
      LocationConfig config,
      GoogleApiClient client,
      FusedLocationApi locationApi,
      Context context,
      ValueStore stateStore) {

    this.config.set(config);
    this.context = context;
    this.client = client;
    this.locationApi = locationApi;
    this.stateStore = stateStore;

    // Callbacks are registered before any connect call, so onConnected and onConnectionFailed are
    // in place by the time onConfigChanged first calls connect().
    client.registerConnectionCallbacks(this);
    client.registerConnectionFailedListener(this);
  }

  public static PlayLocationClient create(
      LocationConfig config,
      GoogleApiClient client,
      FusedLocationApi locationApi,
      Context context,
      ValueStore stateStore) {
    
    return new PlayLocationClient(config, client, locationApi, context, stateStore);
  }

  @Override
  public void onConfigChanged(LocationConfig config) {
    boolean changed = AtomicReferences.setIfChanged(this.config, config);
    if (!changed) {
      onStateChanged();
    }

    // A disconnected client is only asked to connect here; the request is made later in
    // onConnected, using whatever config is stored at that time.
    if (client.isConnected()) {
      requestUpdates();
    } else {
      client.connect();
    }
  }

  @Override
  public void onStateChanged() {
    // removeUpdates is skipped while disconnected, so stopping before the first connection does
    // nothing.
    if (client.isConnected()) {
      locationApi.removeUpdates(client, PendingIntents.createWakefulIntent(context));
    }
  }

  @Override
  public void onConnected(Bundle bundle) {
    requestUpdates();
  }

  private void requestUpdates() {
    LocationRequest request = new LocationRequest();
    request.setInterval(config.get().getInterval());
    // The interval comes from getInterval, while the fastest interval and smallest displacement
    // reuse the minimum time and distance that AndroidLocationStrategy passes to LocationManager.
    request.setFastestInterval(config.get().getMinTimeMillis());
    request.setSmallestDisplacement(config.get().getMinDistanceMeters());
    request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    locationApi.requestLocationUpdates(client, request, PendingIntents.createWakefulIntent(context));
  }

  @Override
  public void onConnectionSuspended(int i) { }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    // Only logs the error code and message, with a null message turned into an empty string first;
    // nothing here retries the connection.
    Tracker.logEvent("play services failed", ImmutableMap.of(
        "Error code", StringUtils.nullToString(connectionResult.getErrorCode()),
        "Message", StringUtils.nullToString(Strings.nullToEmpty(connectionResult.getErrorMessage()))
    ));
  }
}
