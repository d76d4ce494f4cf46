/*
 * Runs as a periodic worker that drains stored device metrics and hands them to a route syncer in
 * fixed-size batches, but only while a session model is present. create() builds the instance and
 * subscribes it to broadcast updates. Each update is parsed into an UploadConfig; when it differs
 * from the current one, the config is swapped and the worker is rescheduled at the new interval.
 * Each iteration, started through doWork or runIteration, submits uploadMetrics to the executor.
 * Recording start and stop are delegated to a receiver that schedules or cancels metric recording
 * against the Android context.
 */
package io.foxtrot.android.sdk.device.metrics;

import android.content.Context;

import io.foxtrot.android.sdk.device.StartMetricRecordingReceiver;
import io.foxtrot.android.sdk.internal.AtomicReferences;
import io.foxtrot.android.sdk.internal.Broadcaster;
import io.foxtrot.android.sdk.internal.DeviceMetricStore;
import io.foxtrot.android.sdk.internal.ErrorHandler;
import io.foxtrot.android.sdk.internal.KeyValueReader;
import io.foxtrot.android.sdk.internal.Logger;
import io.foxtrot.android.sdk.internal.PeriodicWorker;
import io.foxtrot.android.sdk.internal.RouteSyncer;
import io.foxtrot.android.sdk.internal.ScheduledExecutor;
import io.foxtrot.android.sdk.internal.Selection;
import io.foxtrot.android.sdk.internal.StringUtils;
import io.foxtrot.android.sdk.internal.SyncListener;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.deps.google.guava.base.Function;
import io.foxtrot.deps.google.guava.collect.ImmutableList;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;
import io.foxtrot.deps.google.guava.collect.Iterators;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Periodically uploads the stored device metrics in batches.
 */
public class DeviceEventsUploader extends PeriodicWorker implements MetricsRecorder {

    private final RouteSyncer uploader;
    private final Selection sessionProvider;
    private final DeviceMetricStore metricStore;
    /**
     * Kept in an AtomicReference because broadcast updates replace it while an upload on another
     * thread may be reading the batch size.
     */
    private final AtomicReference<UploadConfig> configRef = new AtomicReference<>();
    private final StartMetricRecordingReceiver recordingReceiver;
    private final Context context;

    private DeviceEventsUploader(
            UploadConfig config,
            RouteSyncer uploader,
            Selection sessionProvider,
            DeviceMetricStore metricsStore,
            ErrorHandler errorHandler,
            ScheduledExecutor executor,
            Logger logger, StartMetricRecordingReceiver broadcastReceiver,
            Context context) {

        // The periodic interval comes from the initial config; later changes reach the scheduler
        // only through reschedule in onConfigChanged.
        super("Device Events Uploader", executor, errorHandler, config.getUploadIntervalMillis(), logger);
        this.uploader = uploader;
        this.sessionProvider = sessionProvider;
        this.metricStore = metricsStore;
        this.configRef.set(config);
        this.recordingReceiver = broadcastReceiver;
        this.context = context;
    }

    public static DeviceEventsUploader create(
            UploadConfig initialConfig,
            RouteSyncer uploader,
            Selection sessionProvider,
            DeviceMetricStore metricsStore,
            ErrorHandler errorHandler,
            ScheduledExecutor executor,
            Logger logger,
            Broadcaster broadcaster,
            StartMetricRecordingReceiver broadcastReceiver,
            Context context) {

        DeviceEventsUploader instance = new DeviceEventsUploader(initialConfig, uploader, sessionProvider, metricsStore,
                errorHandler, executor, logger, broadcastReceiver, context);
        // The listener is added after construction so that the callback can capture the finished
        // instance.
        broadcaster.addListener(new SyncListener() {
            @Override
            public void onUpdate(KeyValueReader values) {
                instance.onConfigChanged(parseConfig(values));
            }
        });

        return instance;
    }

    public void uploadMetrics() {
        // With no session model present, nothing is uploaded and stored metrics remain for a later
        // run.
        sessionProvider.getModel().ifPresent(this::uploadInBatches);
    }

    private void uploadInBatches(AssignmentRecord session) {
        // Splits the stored metric ids into batches of the configured size
        Iterator<List<Long>> iterator = Iterators.partition(metricStore.getIds().iterator(), configRef.get().getBatchSize());

        while (iterator.hasNext()) {
            // A batch is deleted only after it was handed to the uploader
            ImmutableSet<Long> ids = ImmutableSet.copyOf(iterator.next());
            // Rows are loaded per batch, so at most one batch of metrics is held in memory at a
            // time.
            Collection<DeviceMetric> dm = metricStore.getByIds(ids);

            uploader.enqueueMetrics(session, ImmutableList.copyOf(dm));
            // If enqueueMetrics throws, the loop ends before this delete, so that batch and all
            // later ones stay stored for the next iteration.
            metricStore.deleteByIds(ids);
        }
    }

    @Override
    public void startRecording() {
        recordingReceiver.scheduleMetricRecording(context);
    }

    @Override
    public void stopRecording() {
        recordingReceiver.cancelMetricRecording(context);
    }

    /**
     * Maps every completed upload to false, so doWork's future yields false whenever it completes.
     */
    private static Boolean alwaysFalse(Void unused) {
        return false;
    }

    @Override
    protected ListenableFuture<Boolean> doWork() {
        return executor.transform(pendingUploadFuture(), (Function<Void, Boolean>) DeviceEventsUploader::alwaysFalse);
    }

    private ListenableFuture<Void> pendingUploadFuture() {
        // Without a session, an already completed null future is returned and no task is submitted
        // to the executor.
        return sessionProvider.getModel()
            .map(this::uploadSession)
            .orElse(Futures.immediateFuture(null));
    }

    private ListenableFuture<Void> uploadSession(AssignmentRecord session) {
        // The session argument is not passed on; uploadMetrics reads the session model again when
        // the task runs.
        return executor.submit(this::uploadNow);
    }

    @Override
    public ListenableFuture<Void> runIteration() {
        return pendingUploadFuture();
    }

    private Void uploadNow() throws Exception {
        uploadMetrics();
        return null;
    }

    private void onConfigChanged(UploadConfig config) {
        // Only when setIfChanged returns true is the worker rescheduled and the change logged, so
        // repeated broadcasts that report it unchanged cause neither.
        boolean isChanged = AtomicReferences.setIfChanged(configRef, config);
        if (isChanged) {
            reschedule(config.getUploadIntervalMillis());
            logger.info(StringUtils.format("Updated config for DeviceMetricsControllerImpl. %s", String.valueOf(config)));
        }
    }

    public static UploadConfig parseConfig(KeyValueReader values) {
        // Both values come from the broadcast keys and replace the builder defaults of 30 minutes
        // and 50 ids.
        long uploadInterval = values.getLong2("sdk.device_events.upload_interval_in_millis");
        int uploadBatchSize = values.getInteger("sdk.device_events.upload_batch_size");
        return UploadConfig.builder()
                .setUploadIntervalMillis(uploadInterval)
                .setBatchSize(uploadBatchSize)
                .build();
    }
}
