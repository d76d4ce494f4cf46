/*
 * Builds the location objects for dependency injection: a LocationConfig parsed from ConfigHolder,
 * the LocationController and Play client that both consume that config, and the upload session
 * manager. Each method is marked @Singleton and delegates to a static create or parseConfig call.
 * LocationConfigFactory and the other Factory classes call these methods from their get().
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import io.foxtrot.android.sdk.device.metrics.collectors.receivers.LocationProviderListener;
import io.foxtrot.android.sdk.location.FusedLocationApiFactory;
import io.foxtrot.android.sdk.state.ConnectivityChecker;
import io.foxtrot.android.sdk.state.StateChangeNotifier;

import javax.inject.Named;
import javax.inject.Singleton;

public class LocationModule {

  @Singleton
  public SessionManager provideLocationTracker(
      LocationStore locationStore,
      StatusUpdater statusUpdater,
      StateChangeNotifier stateChangeNotifier,
      Broadcaster broadcaster,
      ErrorHandler errorHandler,
      @Named("main-single-thread-executor") ScheduledExecutor executor,
      ConfigHolder settings,
      ConnectivityChecker connectivityChecker,
      Logger logger, Selection selection) {
    // The uploader's own config is parsed here from the same ConfigHolder rather than injected, so
    // it does not go through provideLocationConfig.
    return LocationSyncUploader.create(
        LocationSyncUploader.parseConfig(settings),
        locationStore,
        statusUpdater,
        stateChangeNotifier,
        broadcaster,
        errorHandler,
        executor,
        connectivityChecker,
        logger, selection);
  }

  @Singleton
  public LocationConfig provideLocationConfig(ConfigHolder settings) {
    return LocationController.parseConfig(settings);
  }

  @Singleton
  public LocationController provideLocationController(
      LocationManager locationManager,
      Broadcaster broadcaster,
      Selection selection,
      Context context,
      LocationConfigListener playClient,
      LocationConfig config,
      Logger storage,
      LocationProviderListener providerListener) {
    // LocationController.create takes config before context, the reverse of this method's
    // parameter order, so the two argument lists do not line up by position.
    return LocationController.create(
        locationManager,
        broadcaster,
        selection,
        config,
        context,
        playClient,
        storage,
        providerListener);
  }

  @Singleton
  public LocationConfigListener providePlayLocationClient(
      LocationConfig config,
      Context context,
      ValueStore stateStore) {
    // Each call builds a new GoogleApiClient with only the LocationServices API. It is not
    // connected here; PlayLocationClient calls connect() when a config change arrives while it is
    // disconnected.
    GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
        .addApi(LocationServices.API)
        .build();
    return PlayLocationClient.create(config, googleApiClient,
        FusedLocationApiFactory.create(), context, stateStore);
  }
}
