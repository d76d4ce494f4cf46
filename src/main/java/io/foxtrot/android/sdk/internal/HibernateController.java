/*
 * Acts as a RequestMatcher on client configs. Each matches call both decides hibernation and
 * applies it, so it has side effects and is not a pure test. The components it starts and stops
 * are all injected, and the same set is toggled as one group by the paired wake and hibernate
 * methods. The only context it uses itself is for stopping the foreground service.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.content.Intent;

import io.foxtrot.android.sdk.device.ForegroundFoxtrotService;
import io.foxtrot.android.sdk.device.WakeLockController;
import io.foxtrot.android.sdk.device.metrics.MetricsRecorder;
import io.foxtrot.android.sdk.state.RouteStateDispatcher;
import io.foxtrot.android.sdk.state.RouteSyncListener;
import io.foxtrot.common.core.models.ClientConfig;

/**
 * Applies the driver's client config after a login. When the config sets "sdk.hibernate" the
 * SDK's background work is stopped and the device is let sleep; otherwise, with a driver stored,
 * that work is started. The settings sync and the pub/sub channel keep running either way, so a
 * later config can wake the SDK again.
 */
public class HibernateController implements RequestMatcher {
    /**
     * A config value under this key counts as true only when its string form parses as true. See
     * isHibernating.
     */
    static final String HIBERNATE_KEY = "sdk.hibernate";

    private final ApiClient locationClient;
    private final SessionManager locationUploader;
    private final NetworkOperationConsumerController operationConsumer;
    private final Syncable routeFreshness;
    private final UserSettingsHolder userSettings;
    private final WakeLockController wakeLock;
    private final MetricsRecorder metricsRecorder;
    private final RouteActivityController routeActivity;
    private final Context context;
    private final ModelStore models;
    private final RouteSyncListener routeSyncListener;
    private final RouteStateDispatcher routeStateDispatcher;
    private final Lifecycle diagnostics;

    private HibernateController(ApiClient locationClient,
                                SessionManager locationUploader,
                                NetworkOperationConsumerController operationConsumer,
                                Syncable routeFreshness,
                                UserSettingsHolder userSettings,
                                WakeLockController wakeLock,
                                MetricsRecorder metricsRecorder,
                                RouteActivityController routeActivity,
                                Context context,
                                ModelStore models,
                                RouteSyncListener routeSyncListener,
                                RouteStateDispatcher routeStateDispatcher,
                                Lifecycle diagnostics) {
        this.locationClient = locationClient;
        this.locationUploader = locationUploader;
        this.operationConsumer = operationConsumer;
        this.routeFreshness = routeFreshness;
        this.userSettings = userSettings;
        this.wakeLock = wakeLock;
        this.metricsRecorder = metricsRecorder;
        this.routeActivity = routeActivity;
        this.context = context;
        this.models = models;
        this.routeSyncListener = routeSyncListener;
        this.routeStateDispatcher = routeStateDispatcher;
        this.diagnostics = diagnostics;
    }

    /**
     * The channel manager needs no handling here: it stays connected in both modes.
     */
    public static HibernateController create(ApiClient locationClient,
                                             SessionManager locationUploader,
                                             NetworkOperationConsumerController operationConsumer,
                                             Syncable routeFreshness,
                                             UserSettingsHolder userSettings,
                                             WakeLockController wakeLock,
                                             MetricsRecorder metricsRecorder,
                                             RouteActivityController routeActivity,
                                             Context context,
                                             ChannelManager channelManager,
                                             ModelStore models,
                                             RouteSyncListener routeSyncListener,
                                             RouteStateDispatcher routeStateDispatcher,
                                             Lifecycle diagnostics) {
        return new HibernateController(locationClient, locationUploader, operationConsumer, routeFreshness,
                userSettings, wakeLock, metricsRecorder, routeActivity, context, models, routeSyncListener,
                routeStateDispatcher, diagnostics);
    }

    /**
     * @return true when the config puts the SDK into hibernation.
     */
    @Override
    public boolean matches(ClientConfig clientConfig) {
        // The flag is read before anything is started, so a single config lookup drives both the
        // action taken and the returned value.
        final boolean hibernating = isHibernating(clientConfig);
        // Settings are started on every call, in both branches, before the SDK is put to sleep or
        // woken.
        userSettings.start();
        if (hibernating) {
            hibernate();
        } else if (models.findDriver().isPresent()) {
            wake();
        }
        return hibernating;
    }

    /**
     * Accepts a Boolean true or any value whose String.valueOf equals "true", ignoring case. So
     * "TRUE" gives true, while a missing key, "yes" or 1 all give false.
     */
    static boolean isHibernating(ClientConfig clientConfig) {
        final Object value = clientConfig.getConfig().get(HIBERNATE_KEY);
        return value != null && Boolean.parseBoolean(String.valueOf(value));
    }

    private void wake() {
        // The route listener is registered before the other components start. hibernate
        // unregisters it first, in the same order as the starts here.
        routeStateDispatcher.registerListener(routeSyncListener);
        locationClient.start();
        locationUploader.start();
        operationConsumer.start();
        routeFreshness.start();
        metricsRecorder.start();
        routeActivity.start();
        diagnostics.start();
    }

    /**
     * Stops the same components wake starts, plus two steps wake has no counterpart for: it
     * releases the wake lock and stops the foreground service. Neither is taken again on wake.
     */
    private void hibernate() {
        routeStateDispatcher.unregisterListener(routeSyncListener);
        locationClient.stop();
        locationUploader.stop();
        operationConsumer.stop();
        routeFreshness.stop();
        metricsRecorder.stop();
        routeActivity.stop();
        diagnostics.stop();
        wakeLock.release();
        // Stopping the service by an explicit Intent on this class affects only
        // ForegroundFoxtrotService.
        context.stopService(new Intent(context, ForegroundFoxtrotService.class));
    }
}
