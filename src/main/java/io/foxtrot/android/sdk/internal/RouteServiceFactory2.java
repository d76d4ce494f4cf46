/*
 * Dependency module that replaces three of its parent's providers with in-process implementations.
 * Driver and device calls go to TestKitDriverAuth, routes go to the in-memory RouteServiceImpl
 * loaded through the database executor, and status updates go to a no-op submitter. The injected
 * senders, executors and timeouts are ignored.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Optional;

import javax.inject.Named;

public class RouteServiceFactory2 extends SdkModule2 {
    public RouteServiceFactory2(Optional<String> baseUrl) {
        super(baseUrl);
    }

    @Override
    public DriverRouteService<DeviceInfo> provideDeviceInfoService(ReportSender reportSender, Selection roleAccessFactory, @Named("main-single-thread-executor") ScheduledExecutor executor, RequestTimeout requestTimeout) {
        return TestKitDriverAuth.create();
    }

    @Override
    public RouteRepository provideDeliveryService(ReportSender reportSender, Selection roleAccessFactory, DatabaseExecutor databaseExecutor, @Named("main-single-thread-executor") ScheduledExecutor executor, RequestTimeout requestTimeout) {
        return RouteServiceImpl.create(databaseExecutor);
    }

    @Override
    public StatusUpdater provideRouteService(ReportSender reportSender, Selection roleAccessFactory, @Named("main-single-thread-executor") ScheduledExecutor executor, RequestTimeout requestTimeout) {
        return NoOpStopSubmitter.create();
    }
}
