/*
 * Uploads the delivery reference from a SEND_DIAGNOSTIC operation unless it is older than the last
 * sync time recorded for its type. Checks, parsing and the staleness test all run directly in
 * handle on the calling thread, without an executor.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.operations.models.DeliveryRef;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

public class SendDiagnosticHandler implements OperationHandler {
    private final DataSyncApi telemetrySender;
    private final SyncService policy;

    private SendDiagnosticHandler(DataSyncApi telemetrySender, SyncService policy) {
        this.telemetrySender = telemetrySender;
        this.policy = policy;
    }

    public static SendDiagnosticHandler create(
            DataSyncApi telemetrySender,
            SyncService policy
    ) {
        return new SendDiagnosticHandler(telemetrySender, policy);
    }

    @Override
    public ListenableFuture<Void> handle(Operation operation) {
        return sendDiagnostic(operation);
    }

    ListenableFuture<Void> sendDiagnostic(final Operation operation) {
        Preconditions.checkArgument(
                operation.getOperation().equals(RouteOperation.SEND_DIAGNOSTIC.getValue()),
                "Must be SEND_DIAGNOSTIC operation"
        );
        Preconditions.checkArgument(operation.getVersion() == 1, "Must be version 1");

        // The parameters are parsed once here for the staleness test, and again below for the
        // upload.
        if (isStale(ModelGson.parseDeliveryRef(operation.getParameters()))) {
            return Futures.immediateFuture(null);
        }

        // The auth token is parsed only for references that are not stale.
        final AssignmentRecord assignment = ModelGson.parseCoordinates(operation.getAuthToken());
        final DeliveryRef info = ModelGson.parseDeliveryRef(operation.getParameters());
        return telemetrySender.uploadOperation(assignment.getAssignment(), info);
    }

    private boolean isStale(DeliveryRef ref) {
        // Only a strictly older timestamp counts as stale. With a last sync time of 150, a
        // timestamp of 149 is skipped and completes with null, while 150 is uploaded.
        return ref.getTimestamp() < policy.getLastSyncTime(ref.getType());
    }
}
