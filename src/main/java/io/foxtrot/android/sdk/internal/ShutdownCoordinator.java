/*
 * Shutdown runs as one callable submitted to the main executor, so callers get a future and the
 * steps never overlap with other work queued there. The steps in shutdownNow run strictly in
 * sequence, and an exception from any of them ends the run there, leaving every later step undone.
 * Other components hook in through addShutdownTask, which may be called from any thread; their
 * steps run last, after the stored driver is gone.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.android.sdk.events.EventSink;
import io.foxtrot.android.sdk.location.LocationSource;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shuts the driver session down on the main executor: stops the location client and forgets the
 * location source, flushes the pending SDK events, clears the driver's routes, route metas,
 * metrics and settings in one transaction, ends the session and deletes the stored driver, then
 * runs the registered shutdown tasks in the order they were added.
 */
public class ShutdownCoordinator implements ShutdownHandler {

    private final SessionHandler sessionHandler;
    private final ScheduledExecutor mainExecutor;
    private final Context context;
    private final FlowRouteStore routes;
    private final SettingsStore settings;
    private final ModelStore models;
    private final DatabaseExecutor databaseExecutor;
    private final TemporalRouteMetaStore temporalRouteMetaStore;
    private final DeviceMetricStore deviceMetricStore;
    private final ApiClient apiClient;
    private final EventSink events;
    /**
     * A copy-on-write list lets addShutdownTask run on any thread while shutdownNow iterates on
     * the main executor. The loop sees the list as it was when it began, so a task added mid-run
     * waits for the next shutdown. Tasks are never removed and duplicates are kept, so a task
     * added twice runs twice on every shutdown.
     */
    private final List<ShutdownTask> tasks = new CopyOnWriteArrayList<>();

    /**
     * Private, so instances come only from create.
     */
    private ShutdownCoordinator(SessionHandler sessionHandler,
                                ScheduledExecutor mainExecutor,
                                Context context,
                                FlowRouteStore routes,
                                SettingsStore settings,
                                ModelStore models,
                                DatabaseExecutor databaseExecutor,
                                TemporalRouteMetaStore temporalRouteMetaStore,
                                DeviceMetricStore deviceMetricStore,
                                ApiClient apiClient,
                                EventSink events) {
        this.sessionHandler = sessionHandler;
        this.mainExecutor = mainExecutor;
        this.context = context;
        this.routes = routes;
        this.settings = settings;
        this.models = models;
        this.databaseExecutor = databaseExecutor;
        this.temporalRouteMetaStore = temporalRouteMetaStore;
        this.deviceMetricStore = deviceMetricStore;
        this.apiClient = apiClient;
        this.events = events;
    }

    public static ShutdownCoordinator create(SessionHandler sessionHandler,
                                             ScheduledExecutor mainExecutor,
                                             Context context,
                                             FlowRouteStore routes,
                                             SettingsStore settings,
                                             ModelStore models,
                                             DatabaseExecutor databaseExecutor,
                                             TemporalRouteMetaStore temporalRouteMetaStore,
                                             DeviceMetricStore deviceMetricStore,
                                             ApiClient apiClient,
                                             EventSink events) {
        return new ShutdownCoordinator(sessionHandler, mainExecutor, context, routes, settings, models,
                databaseExecutor, temporalRouteMetaStore, deviceMetricStore, apiClient, events);
    }

    @Override
    public void addShutdownTask(ShutdownTask task) {
        tasks.add(task);
    }

    @Override
    public ListenableFuture<Void> shutdown() {
        // Nothing is done on the calling thread; the work happens when the main executor reaches
        // this callable.
        return mainExecutor.submit(this::shutdownNow);
    }

    /**
     * Declared to return Void so the method reference fits submit; the null it returns carries no
     * meaning.
     */
    private Void shutdownNow() {
        apiClient.stop();
        LocationSource.clear(context);
        // Pending events are flushed while the session is still in place, since
        // sessionHandler.clear only runs further down.
        events.flush();
        // The four stores are cleared inside a single runInTransaction call; the lambda ignores
        // the argument it is given.
        databaseExecutor.runInTransaction(definition -> {
            routes.clear();
            temporalRouteMetaStore.clear();
            deviceMetricStore.clear();
            settings.clear();
        });
        sessionHandler.clear();
        models.deleteDriver();
        // Each task's runShutdownStep result is run at once, synchronously, in the order the tasks
        // were added; a task that throws stops the ones after it.
        for (ShutdownTask task : tasks) {
            task.runShutdownStep().run();
        }
        return null;
    }
}
