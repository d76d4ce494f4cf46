/*
 * Builds the pending operations that the SDK queues, one builder per operation kind, each with a
 * payload converted to JSON by ModelGson. Every builder starts from one of two shared bases:
 * buildOperation, whose owner is the assignment record's coordinates, or buildRouteOperation,
 * whose owner is a bare auth token. The OperationFactory methods forward to the public builders by
 * the pairing shown, for example buildRemovalOperation to IMPORT_ROUTE, so read the target builder
 * to see which operation is actually emitted. The only state is the injected SequenceSource.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.android.sdk.models.route.TemporalRouteMeta;
import io.foxtrot.android.sdk.operations.models.DeliveryQueueGroup;
import io.foxtrot.android.sdk.operations.models.DeliveryRef;
import io.foxtrot.android.sdk.operations.models.DeviceInfoHolder;
import io.foxtrot.android.sdk.operations.models.Envelope;
import io.foxtrot.android.sdk.operations.models.FlowPendingOperation;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.android.sdk.operations.models.Receipt;
import io.foxtrot.android.sdk.operations.models.RouteInfo;
import io.foxtrot.android.sdk.operations.models.QueueGroupHolder;
import io.foxtrot.android.sdk.operations.models.RouteSnapshotKey;
import io.foxtrot.android.sdk.operations.models.TemporalRouteMetaList;
import io.foxtrot.android.sdk.operations.models.TimestampedLeId;
import io.foxtrot.android.sdk.operations.models.TxidQueueGroup;
import io.foxtrot.android.sdk.operations.models.DriverRoute;
import io.foxtrot.android.sdk.route.snapshot.ExtendedRouteSnapshot;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.common.core.models.route.AttemptWithOperatingHours;
import io.foxtrot.common.core.models.route.DeliveryAttemptRecord;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.deps.google.guava.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Implements OperationFactory by routing each interface method to a named builder. Every operation
 * carries an owner JSON, an operation name, a key, a sequence and a priority. Except for the
 * import-status poll, the sequence always comes from sequenceSource.next().
 */
public class PendingOperationFactory implements OperationFactory {

    /**
     * Shared by all builders on this instance. Each build consumes one value, so the order in
     * which callers build operations decides which operation receives each value.
     */
    private final SequenceSource sequenceSource;

    @Override
    public Operation buildEventOperation(AssignmentRecord assignmentRecord, long unix_timestamp, long send_timestamp, String payload_hashcode, SyncDataType type, Map<String, Object> payload, int offset, int retry_count) {
        // Forwards all eight arguments unchanged; buildDiagnosticOperation renames them inside the
        // payload.
        return buildDiagnosticOperation(assignmentRecord, unix_timestamp, send_timestamp, payload_hashcode, type, payload, offset, retry_count);
    }

    @Override
    public Operation buildUpdateOperation(AssignmentRecord assignmentRecord, DeviceInfo deviceInfo) {
        // Emits SEND_ANDROID_DEVICE_INFO under the fixed key AndroidDeviceInfo.
        return buildDeviceInfoOperation(assignmentRecord, deviceInfo);
    }

    /**
     * Removal emits FINISH_ROUTE. buildDeleteOperation sends the same QueueGroupHolder payload but
     * emits DELETE_ROUTE.
     */
    @Override
    public Operation buildKeyedRemovalOperation(AssignmentRecord assignmentRecord, TimestampedKey leId) {
        return buildFinishRouteOperation(assignmentRecord, leId);
    }

    @Override
    public Operation buildRemovalOperation(AssignmentRecord assignmentRecord, RouteDetails details) {
        // Emits IMPORT_ROUTE keyed by the route details' id, with the driver and the details as
        // payload.
        return buildImportRouteOperation(assignmentRecord, details);
    }

    @Override
    public Operation buildDeliveryOperation(AssignmentRecord assignmentRecord, String leId, Multimap<TimestampedKey, DeliveryAttemptRecord> attempts) {
        // Emits ADD_DELIVERY_ATTEMPTS with the attempts wrapped in a Receipt for route leId.
        return buildAddDeliveryAttemptsOperation(assignmentRecord, leId, attempts);
    }

    @Override
    public Operation buildLinkOperation(AssignmentRecord assignmentRecord, String leId, String localId) {
        // Emits POLL_IMPORT_ROUTE_STATUS; leId becomes both the operation key and the queue group,
        // and localId becomes the transaction id.
        return buildPollImportRouteStatusOperation(assignmentRecord, leId, localId);
    }

    @Override
    public Operation buildBatchOperation(AssignmentRecord assignmentRecord, String leId, Set<TimestampedKey> deliveryKeys) {
        // Emits UNDO_DELIVERY_ATTEMPTS for the given delivery keys on route leId.
        return buildUndoDeliveryAttemptsOperation(assignmentRecord, leId, deliveryKeys);
    }

    @Override
    public Operation buildMetricsOperation(AssignmentRecord assignmentRecord, Collection<MetricSnapshot> metrics) {
        // Emits DEVICE_METRICS, one of the two operations built with priority 2.
        return buildDeviceMetricsOperation(assignmentRecord, metrics);
    }

    @Override
    public Operation buildDeliveryUpdateOperation(AssignmentRecord assignmentRecord, String leId, Multimap<TimestampedKey, AttemptWithOperatingHours> details) {
        // Emits MARK_DELIVERY_TO_VISIT_LATER with the attempts and their operating hours in an
        // Envelope.
        return buildMarkDeliveryToVisitLaterOperation(assignmentRecord, leId, details);
    }

    @Override
    public Operation buildDeliveryReplaceOperation(AssignmentRecord assignmentRecord, String leId, Multimap<TimestampedKey, AttemptWithOperatingHours> details) {
        // Emits AUTHORIZE_DELIVERY_REATTEMPTS. Its Envelope payload has the same shape as the
        // visit-later operation; only the operation name differs.
        return buildAuthorizeDeliveryReattemptsOperation(assignmentRecord, leId, details);
    }

    /**
     * Private, so instances come only from create, which returns them typed as OperationFactory.
     */
    private PendingOperationFactory(SequenceSource sequenceSource) {
        this.sequenceSource = sequenceSource;
    }

    public static OperationFactory create(SequenceSource sequenceSource) {
        return new PendingOperationFactory(sequenceSource);
    }

    /**
     * serverTime is stored as the sequence, so callers pass sequenceSource.next(), or
     * Long.MIN_VALUE for the status poll. The owner is the JSON of the assignment record's
     * coordinates.
     */
    private FlowPendingOperation.Builder buildOperation(AssignmentRecord assignmentRecord, String key, RouteOperation operation, int priority, long serverTime) {
        return FlowPendingOperation.builder()
                .setOwner(ModelGson.coordinatesToJson(assignmentRecord))
                .setOperationName(operation.getValue()).setKey(key)
                .setSequence(serverTime)
                .setPriority(priority);
    }

    /**
     * Matches buildOperation except that the owner is built from an auth token alone, which lets a
     * snapshot upload be built without an AssignmentRecord.
     */
    private FlowPendingOperation.Builder buildRouteOperation(String authToken, String key, RouteOperation operation, int priority, long serverTime) {
        return FlowPendingOperation.builder()
                .setOwner(ModelGson.authTokenToJson(authToken))
                .setOperationName(operation.getValue()).setKey(key)
                .setSequence(serverTime)
                .setPriority(priority);
    }

    /**
     * The operation key is the route details' id. The driver comes from the assignment, so the
     * payload pairs the route with the driver it is imported for.
     */
    public FlowPendingOperation buildImportRouteOperation(AssignmentRecord assignmentRecord, RouteDetails details) {
        return buildOperation(assignmentRecord, details.getId(), RouteOperation.IMPORT_ROUTE, 1, sequenceSource.next())
                .setPayload(ModelGson.routeRequestToJson(DriverRoute.builder()
                        .setDriver(assignmentRecord.getAssignment().getDriver())
                        .setRoute(details)
                        .build()))
                .build();
    }

    public FlowPendingOperation buildPollImportRouteStatusOperation(AssignmentRecord assignmentRecord, String key, String localId) {

        TxidQueueGroup transactionRef = TxidQueueGroup.builder()
                .setTxid(localId)
                .setQueueGroup(key)
                .build();

        // Long.MIN_VALUE is used here instead of sequenceSource.next(). This operation does not
        // advance the sequence and carries the smallest possible sequence value.
        return buildOperation(assignmentRecord, key, RouteOperation.POLL_IMPORT_ROUTE_STATUS, 1, Long.MIN_VALUE)
                .setPayload(ModelGson.transactionRefToJson(transactionRef))
                .build();
    }

    public FlowPendingOperation buildFinishRouteOperation(AssignmentRecord assignmentRecord, TimestampedKey routeKey) {
        // Only the key part of routeKey becomes the operation key, while the payload keeps the
        // full TimestampedKey, fox id included.
        return buildOperation(assignmentRecord, routeKey.getKey(), RouteOperation.FINISH_ROUTE, 1, sequenceSource.next())
                .setPayload(ModelGson.routeRefToJson(QueueGroupHolder.builder().setQueueGroup(routeKey).build()))
                .build();
    }

    /**
     * routeKey serves as both the operation key and the Receipt's route id.
     */
    public FlowPendingOperation buildAddDeliveryAttemptsOperation(AssignmentRecord assignmentRecord, String routeKey, Multimap<TimestampedKey, DeliveryAttemptRecord> attempts) {
        return buildOperation(assignmentRecord, routeKey, RouteOperation.ADD_DELIVERY_ATTEMPTS, 1, sequenceSource.next())
                .setPayload(ModelGson.receiptToJson(Receipt.builder()
                        .setRouteId(routeKey)
                        .setAttempts(attempts)
                        .build()))
                .build();
    }

    /**
     * routeKey serves as both the operation key and the Envelope's route id; each attempt carries
     * its optional operating hours.
     */
    public FlowPendingOperation buildMarkDeliveryToVisitLaterOperation(AssignmentRecord assignmentRecord, String routeKey, Multimap<TimestampedKey, AttemptWithOperatingHours> attempts) {
        return buildOperation(assignmentRecord, routeKey, RouteOperation.MARK_DELIVERY_TO_VISIT_LATER, 1, sequenceSource.next())
                .setPayload(ModelGson.envelopeToJson(Envelope.builder()
                        .setRouteId(routeKey)
                        .setAttempts(attempts)
                        .build()))
                .build();
    }

    public FlowPendingOperation buildAuthorizeDeliveryReattemptsOperation(AssignmentRecord assignmentRecord, String routeKey, Multimap<TimestampedKey, AttemptWithOperatingHours> attempts) {
        return buildOperation(assignmentRecord, routeKey, RouteOperation.AUTHORIZE_DELIVERY_REATTEMPTS, 1, sequenceSource.next())
                .setPayload(ModelGson.envelopeToJson(Envelope.builder()
                        .setRouteId(routeKey)
                        .setAttempts(attempts)
                        .build()))
                .build();
    }

    /**
     * routeKey is both the operation key and the payload's queue group; deliveryKeys lists the
     * deliveries whose attempts are undone.
     */
    public FlowPendingOperation buildUndoDeliveryAttemptsOperation(AssignmentRecord assignmentRecord, String routeKey, Set<TimestampedKey> deliveryKeys) {
        return buildOperation(assignmentRecord, routeKey, RouteOperation.UNDO_DELIVERY_ATTEMPTS, 1, sequenceSource.next())
                .setPayload(ModelGson.routeDeliveriesToJson(DeliveryQueueGroup.builder()
                        .setQueueGroup(routeKey)
                        .setDeliveryIds(deliveryKeys)
                        .build()))
                .build();
    }

    /**
     * The key is fixed, so every device-info operation shares the key AndroidDeviceInfo.
     */
    public FlowPendingOperation buildDeviceInfoOperation(AssignmentRecord assignmentRecord, DeviceInfo deviceInfo) {
        return buildOperation(assignmentRecord, "AndroidDeviceInfo", RouteOperation.SEND_ANDROID_DEVICE_INFO, 1, sequenceSource.next())
                .setPayload(ModelGson.deviceStatusToJson(DeviceInfoHolder.builder().setDeviceInfo(deviceInfo).build()))
                .build();
    }

    @Override
    public Operation buildTemporalOperation(AssignmentRecord assignmentRecord, List<TemporalRouteMeta> metas) {
        // Priority 2 with the fixed key TEMPORAL_ROUTE_META, so all temporal-meta operations share
        // one key; the list of metas is wrapped in a single payload.
        return buildOperation(assignmentRecord, "TEMPORAL_ROUTE_META", RouteOperation.TEMPORAL_ROUTE_META, 2, sequenceSource.next())
                .setPayload(ModelGson.temporalRouteListToJson(TemporalRouteMetaList.builder().setTemporalRouteMetas(metas).build()))
                .build();
    }

    public FlowPendingOperation buildDiagnosticOperation(AssignmentRecord assignmentRecord, long unix_timestamp,
                                                         long send_timestamp, String payload_hashcode, SyncDataType type, Map<String, Object> payload,
                                                         int offset, int retry_count) {
        // Parameters are renamed in the payload. send_timestamp becomes request_id, unix_timestamp
        // timestamp, payload_hashcode batch_id, offset page and retry_count total_pages. The key is
        // fixed for all diagnostics.
        return buildOperation(assignmentRecord, "DiagnosticSender", RouteOperation.SEND_DIAGNOSTIC, 1, sequenceSource.next())
                .setPayload(ModelGson.deliveryRefToJson(DeliveryRef.builder()
                        .setRequestId(send_timestamp)
                        .setBatchId(payload_hashcode)
                        .setType(type)
                        .setTimestamp(unix_timestamp)
                        .setData(payload)
                        .setPage(offset)
                        .setTotalPages(retry_count)
                        .build()))
                .build();
    }

    public FlowPendingOperation buildDeviceMetricsOperation(AssignmentRecord assignmentRecord,
                                                            Collection<MetricSnapshot> deviceMetrics) {
        // Priority 2, like temporal meta, with the fixed key DeviceMetrics; the whole metrics
        // collection goes into one RouteInfo payload.
        return buildOperation(assignmentRecord,
                "DeviceMetrics",
                RouteOperation.DEVICE_METRICS,
                2,
                sequenceSource.next())
                .setPayload(ModelGson.routeInfoToJson(RouteInfo.builder().setDeviceMetrics(deviceMetrics).build()))
                .build();
    }

    @Override
    public Operation buildDeleteOperation(AssignmentRecord assignmentRecord, TimestampedKey leId) {
        // Builds the same QueueGroupHolder payload as buildFinishRouteOperation and uses the key
        // of leId without its fox id.
        return buildOperation(assignmentRecord, leId.getKey(), RouteOperation.DELETE_ROUTE, 1, sequenceSource.next())
                .setPayload(ModelGson.routeRefToJson(QueueGroupHolder.builder().setQueueGroup(leId).build()))
                .build();
    }

    @Override
    public Operation buildSnapshotOperation(ExtendedRouteSnapshot snapshot) {
        // The only builder that takes no AssignmentRecord: the owner token and the key both come
        // from the snapshot, and the payload is the RouteSnapshotKey derived from it.
        return buildRouteOperation(snapshot.getAuthToken(),
                snapshot.getRouteId(),
                RouteOperation.SNAPSHOT_UPLOADED,
                1,
                sequenceSource.next())
                .setPayload(ModelGson.snapRecordToJson(RouteSnapshotKey.fromSnapshot(snapshot)))
                .build();
    }

    @Override
    public Operation buildRouteOperationAt(AssignmentRecord assignmentRecord, TimestampedKey leId, DateTime timestamp) {
        // The assignment's auth token is passed for the owner. The key is the route key, without
        // its fox id.
        return buildRouteOperation(assignmentRecord.getAssignment().getAuthToken(),
                leId.getKey(),
                RouteOperation.START_ROUTE,
                1,
                sequenceSource.next())
                .setPayload(ModelGson.sessionToJson(TimestampedLeId.builder()
                        .setLeId(leId)
                        .setTimestamp(timestamp)
                        .build()))
                .build();
    }

    @Override
    public Operation buildTimedUpdateOperation(AssignmentRecord assignmentRecord, TimestampedKey leId, DateTime timestamp) {
        // Same shape as buildRouteOperationAt, but emits ROUTE_ENDED_TIMESTAMP instead of
        // START_ROUTE; the timestamp is copied into the payload next to the full leId.
        return buildRouteOperation(assignmentRecord.getAssignment().getAuthToken(),
                leId.getKey(),
                RouteOperation.ROUTE_ENDED_TIMESTAMP,
                1,
                sequenceSource.next())
                .setPayload(ModelGson.sessionToJson(TimestampedLeId.builder()
                        .setLeId(leId)
                        .setTimestamp(timestamp)
                        .build()))
                .build();
    }

}
