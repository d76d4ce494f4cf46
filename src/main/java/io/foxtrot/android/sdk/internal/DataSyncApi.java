/*
 * Declares the asynchronous sync operations, each keyed by a DriverAssignment. One fetch yields a
 * list of LogEntry2 entries. Three uploads send an operation, a collection of metric snapshots and
 * a list of route metas; their Void futures only signal completion or failure.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.android.sdk.models.route.TemporalRouteMeta;
import io.foxtrot.android.sdk.operations.models.DeliveryRef;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Collection;
import java.util.List;

public interface DataSyncApi {

    ListenableFuture<List<LogEntry2>> fetchPendingData(DriverAssignment config);

    ListenableFuture<Void> uploadOperation(
            DriverAssignment config,
            DeliveryRef delivery
    );

    ListenableFuture<Void> uploadMetrics(
            DriverAssignment config,
            Collection<MetricSnapshot> metrics
    );

    ListenableFuture<Void> uploadRouteMetas(
            DriverAssignment config,
            List<TemporalRouteMeta> metas
    );
}
