/*
 * Supplies two objects marked @Singleton for injection. provideAuthController forwards every
 * dependency it receives to LoginController2.createLoginController, adds one constant, and returns
 * the result typed as LoginController. provideRouteTracker builds the SessionHandler with
 * RouteService.create. The SessionHandler that provideAuthController takes is of the same type
 * that provideRouteTracker returns.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.auth.controllers.LoginController;
import io.foxtrot.android.sdk.auth.controllers.LoginController2;
import io.foxtrot.android.sdk.device.DeviceInfoProvider;
import io.foxtrot.android.sdk.device.metrics.MetricsRecorder;
import io.foxtrot.android.sdk.events.EventSink;
import io.foxtrot.android.sdk.models.SdkModel;
import io.foxtrot.android.sdk.state.ConnectivityChecker;
import io.foxtrot.android.sdk.state.ErrorStateDispatcher;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

public class SdkModule {

  /**
   * The executor parameter is qualified with the name main-single-thread-executor, so only a
   * ScheduledExecutor bound under that exact name satisfies it.
   */
  @Singleton
  public LoginController provideAuthController(ShutdownHandler shutdownHandler,
                                               UserSettingsHolder userSettingsHolder,
                                               Syncable syncable,
                                               RouteSyncer routeSyncer,
                                               DriverRouteService<DeviceInfo> routeService,
                                               ModelStore modelStore,
                                               @Named("main-single-thread-executor") ScheduledExecutor executor,
                                               ErrorHandler errorHandler,
                                               ConnectivityChecker connectivityChecker,
                                               ErrorStateDispatcher sdkStateDispatcher,
                                               SessionHandler sessionHandler,
                                               ValueStore valueStore,
                                               Logger log,
                                               Broadcaster broadcaster,
                                               DeviceInfoProvider deviceInfoProvider,
                                               DatabaseExecutor databaseExecutor,
                                               CalibrationProvider calibrationProvider,
                                               RequestMatcher requestMatcher,
                                               MetricsRecorder metricsRecorder,
                                               SdkModel sdkModel, EventSink eventSink,
                                               SDKEventFactory sdkEventFactory,
                                               ChannelManager channelManager) {
    // The arguments follow createLoginController's order, not this method's: databaseExecutor
    // moves up to fourth, sessionHandler follows routeService, and TimeUnit.SECONDS.toMillis(15)
    // inserts 15000 milliseconds between deviceInfoProvider and calibrationProvider. A new
    // dependency has to be added to both lists, each at the matching position.
    return LoginController2.createLoginController(shutdownHandler, userSettingsHolder, syncable, databaseExecutor,
        routeSyncer, routeService, sessionHandler, modelStore, executor,
        errorHandler, connectivityChecker, sdkStateDispatcher, valueStore, log, broadcaster,
        deviceInfoProvider, TimeUnit.SECONDS.toMillis(15), calibrationProvider
        , requestMatcher, metricsRecorder, sdkModel, eventSink, sdkEventFactory,
        channelManager);
  }

  @Singleton
  public SessionHandler provideRouteTracker(DatabaseExecutor executor, ModelStore modelStore,
                                               Selection selection, Broadcaster broadcaster) {
    // Needs only the executor, model store, selection and broadcaster, passed in the order they
    // are declared.
    return RouteService.create(executor, modelStore, selection, broadcaster);
  }
}
