/*
 * Holds one RetryScheduler whose iteration is flush, so timed passes and manual flush calls share
 * the same upload path on the same executor. Every pass snapshots the stored ids, then for each
 * batch reads the rows, queues them through RouteSyncer and only then deletes them. The signed-in
 * session is read on every flush, so a flush with no session sends nothing.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.device.metrics.CollectionConfig;
import io.foxtrot.android.sdk.models.route.TemporalRouteMeta;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.deps.google.guava.collect.ImmutableList;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;
import io.foxtrot.deps.google.guava.collect.Iterators;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Iterator;
import java.util.List;

/**
 * Periodically moves the stored TemporalRouteMeta rows into TEMPORAL_ROUTE_META operations, in
 * batches, for the signed-in driver. A batch leaves the store only after it was queued.
 */
public class RouteActivityLogController implements RouteActivityController {
    /**
     * Both keys are read only by parseConfig. The controller itself sees only the CollectionConfig
     * built from them.
     */
    static final String UPLOAD_INTERVAL_KEY = "sdk.route_activity.upload_interval_in_millis";
    static final String UPLOAD_BATCH_SIZE_KEY = "sdk.route_activity.upload_batch_size";

    private final CollectionConfig config;
    private final RouteSyncer routeSyncer;
    private final Selection sessionProvider;
    private final TemporalRouteMetaStore metaStore;
    private final ScheduledExecutor executor;
    private final Logger logger;
    private final RetryScheduler loop;

    private RouteActivityLogController(CollectionConfig config,
                                       RouteSyncer routeSyncer,
                                       Selection sessionProvider,
                                       TemporalRouteMetaStore metaStore,
                                       ErrorHandler errorHandler,
                                       ScheduledExecutor executor,
                                       Logger logger) {
        this.config = config;
        this.routeSyncer = routeSyncer;
        this.sessionProvider = sessionProvider;
        this.metaStore = metaStore;
        this.executor = executor;
        this.logger = logger;
        // The interval is fixed when the controller is built. A later config change reaches the
        // loop only through a new controller.
        this.loop = RetryScheduler.of(executor, this::runIteration, errorHandler, config.getUploadIntervalMillis());
    }

    /**
     * The route store is not needed: every stored activity is sent, whether or not its route is
     * still stored.
     */
    public static RouteActivityLogController create(CollectionConfig config,
                                                    RouteSyncer routeSyncer,
                                                    Selection sessionProvider,
                                                    TemporalRouteMetaStore metaStore,
                                                    ErrorHandler errorHandler,
                                                    ScheduledExecutor executor,
                                                    Logger logger,
                                                    FlowRouteStore routeStore) {
        return new RouteActivityLogController(config, routeSyncer, sessionProvider, metaStore, errorHandler,
                executor, logger);
    }

    /**
     * Both keys are optional; CollectionConfig's defaults apply when absent.
     */
    public static CollectionConfig parseConfig(ConfigHolder configHolder) {
        final CollectionConfig.CollectionConfigBuilder builder = CollectionConfig.builder();
        if (configHolder.getConfig().hasPath(UPLOAD_INTERVAL_KEY)) {
            // The interval is read with getLong2 and the batch size with getInteger.
            builder.setUploadIntervalMillis(configHolder.getLong2(UPLOAD_INTERVAL_KEY));
        }
        if (configHolder.getConfig().hasPath(UPLOAD_BATCH_SIZE_KEY)) {
            builder.setBatchSize(configHolder.getInteger(UPLOAD_BATCH_SIZE_KEY));
        }
        return builder.build();
    }

    @Override
    public void start() {
        loop.start();
    }

    @Override
    public void stop() {
        loop.stop();
    }

    @Override
    public ListenableFuture<Void> flush() {
        // Without a session, the returned future is already complete and no rows are touched. With
        // a session, upload runs on the executor and the future finishes when all batches are
        // done.
        return sessionProvider.getModel()
                .map(session -> executor.submit(() -> upload(session)))
                .orElse(Futures.immediateFuture(null));
    }

    private ListenableFuture<Boolean> runIteration() {
        // Each scheduled pass is a flush whose completion is mapped to false.
        return executor.transform(flush(), (Void done) -> false);
    }

    private Void upload(AssignmentRecord session) {
        // The id list is read once per pass, so rows stored while it runs wait for the next pass.
        // For example, 250 ids with a batch size of 100 give batches of 100, 100 and 50.
        final Iterator<List<Long>> batches = Iterators.partition(metaStore.getIds().iterator(), config.getBatchSize());
        while (batches.hasNext()) {
            // The batch is copied into an ImmutableSet, and the same id set is used both to read
            // the rows and to delete them.
            final ImmutableSet<Long> ids = ImmutableSet.copyOf(batches.next());
            final List<TemporalRouteMeta> metas = metaStore.getByIds(ids);
            routeSyncer.enqueueTemporalMetas(session, ImmutableList.copyOf(metas));
            // Rows are deleted only after queueing returns. If queueing throws, this batch and the
            // later ones stay stored for the next pass.
            metaStore.deleteByIds(ids);
            logger.verbose(StringUtils.format("Queued %d route activities", ids.size()));
        }
        return null;
    }
}
