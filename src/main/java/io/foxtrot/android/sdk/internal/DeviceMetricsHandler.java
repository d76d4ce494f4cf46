/*
 * Uploads the device metric snapshots carried by a DEVICE_METRICS operation. Unlike the handlers
 * that submit through an executor, every check and parse here runs directly in handle on the
 * calling thread, so a wrong type or version throws rather than producing a failed future.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Collection;

public class DeviceMetricsHandler implements OperationHandler {
    private final DataSyncApi telemetrySender;

    private DeviceMetricsHandler(DataSyncApi telemetrySender) {
        this.telemetrySender = telemetrySender;
    }

    public static DeviceMetricsHandler create(DataSyncApi telemetrySender) {
        return new DeviceMetricsHandler(telemetrySender);
    }


    @Override
    public ListenableFuture<Void> handle(Operation operation) {
        return sendDeviceMetrics(operation);
    }

    ListenableFuture<Void> sendDeviceMetrics(final Operation operation) {
        Preconditions.checkArgument(
                operation.getOperation().equals(RouteOperation.DEVICE_METRICS.getValue()),
                "Must be DEVICE_METRICS operation"
        );
        // Any version above 2 throws IllegalArgumentException. For example, version 3 fails here,
        // while version 2 goes on to parsing.
        Preconditions.checkArgument(operation.getVersion() <= 2, "Must be version 1 or 2");

        // Version 1 operations are dropped without being sent.
        if (operation.getVersion() == 1) {
            return Futures.immediateFuture(null);
        }

        final Collection<MetricSnapshot> metrics = ModelGson.parseRouteInfo(operation.getParameters()).getDeviceMetrics();

        // An empty snapshot list completes with null before the auth token is parsed or
        // uploadMetrics is called.
        if (metrics.isEmpty()) {
            return Futures.immediateFuture(null);
        }

        final AssignmentRecord assignment = ModelGson.parseCoordinates(operation.getAuthToken());

        // The upload's own future is returned, so its outcome is the operation's outcome.
        return telemetrySender.uploadMetrics(assignment.getAssignment(), metrics);
    }
}
