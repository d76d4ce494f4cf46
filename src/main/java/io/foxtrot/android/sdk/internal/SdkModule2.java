/*
 * Builds the SDK's network-facing objects from configuration and from each other. The endpoint
 * selection combines the client id held by this module with two URLs read from ConfigHolder, and
 * the request timeout comes from a millisecond value in the same config. The four API services
 * each take the shared client, that selection, the executor named main-single-thread-executor and
 * the timeout. The factory classes call these methods with values taken from their providers.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.deps.annimon.stream.Optional;

import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Named;
import javax.inject.Singleton;

public class SdkModule2 {
    /**
     * Kept in an AtomicReference so that reads from provideApiEndpoints see the value set in the
     * constructor; it starts empty and is replaced right away.
     */
    private final AtomicReference<Optional<String>> clientId = new AtomicReference<>(Optional.empty());

    public SdkModule2(Optional<String> clientId) {
        this.clientId.set(clientId);
    }

    @Singleton
    public ReportSender provideServiceClient(Context context, Logger logger) {
        return VolleyRouteClient.create(context, logger);
    }

    /**
     * Reads the current client id from clientId at call time and passes it, together with the two
     * configured URLs, to Selection.of.
     */
    @Singleton
    public Selection provideApiEndpoints(ConfigHolder configHolder) {
        String foxtrotUrl = configHolder.getString2("sdk.foxtrot.api.url");
        String timeseriesApiUrl = configHolder.getString2("sdk.timeseries.api.url");
        return Selection.of(clientId.get(), foxtrotUrl, timeseriesApiUrl);
    }

    @Singleton
    public RequestTimeout provideNetworkConfig(ConfigHolder configHolder) {
        // The timeout is read as a long number of milliseconds from config and wrapped in a
        // RequestTimeout.
        long ttl = configHolder.getLong2("sdk.network_service.timeout_in_millis");

        return RequestTimeout.builder()
                .setTimeoutMillis(ttl)
                .build();
    }

    @Singleton
    public DriverRouteService<DeviceInfo> provideDeviceInfoService(ReportSender serviceClient,
                                                                   Selection selection,
                                                                   @Named("main-single-thread-executor") ScheduledExecutor executor,
                                                                   RequestTimeout timeout) {
        return DriverApiClient.create(serviceClient, selection, executor, timeout);
    }

    @Singleton
    public StatusUpdater provideRouteService(ReportSender serviceClient,
                                             Selection selection,
                                             @Named("main-single-thread-executor") ScheduledExecutor executor,
                                             RequestTimeout timeout) {
        return LocationApiClient.create(serviceClient, selection, executor, timeout);
    }

    /**
     * The DatabaseExecutor parameter is accepted but is not passed to RouteApiClient.create, so
     * the repository is built from the same four inputs as the other services.
     */
    @Singleton
    public RouteRepository provideDeliveryService(ReportSender serviceClient,
                                                  Selection selection,
                                                  DatabaseExecutor policy,
                                                  @Named("main-single-thread-executor") ScheduledExecutor executor,
                                                  RequestTimeout timeout) {
        return RouteApiClient.create(serviceClient, selection, executor, timeout);
    }

    @Singleton
    public DataSyncApi provideSyncService(ReportSender serviceClient,
                                          Selection selection,
                                          @Named("main-single-thread-executor") ScheduledExecutor executor,
                                          RequestTimeout timeout) {
        return DriverApi.create(serviceClient, selection, executor, timeout);
    }
}
