/*
 * Periodically uploads stored location readings. Each pass asks the store for a batch of recent
 * readings, groups them by auth token and sends each group through StatusUpdater, then deletes or
 * keeps the rows depending on the outcome. Config updates arrive from the same broadcaster that is
 * later told which ids were removed, and a changed upload interval reschedules the worker. doWork
 * feeds uploadGroups, which fans out to uploadGroup and uploadBatch and folds the per-group
 * booleans into one result.
 */
package io.foxtrot.android.sdk.internal;

import android.util.Pair;

import io.foxtrot.android.sdk.state.ConnectivityChecker;
import io.foxtrot.android.sdk.state.StateChangeNotifier;
import io.foxtrot.common.core.models.LocationReading;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.collect.ImmutableList;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;
import io.foxtrot.deps.google.guava.collect.Multimaps;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Uploader for locations. Handles location batching.
 */
public class LocationSyncUploader extends PeriodicWorker implements SessionManager {
  private final AtomicReference<LocationSyncConfig> configRef;
  private final LocationStore locationStore;
  private final StatusUpdater apiClient;
  private final Selection retryPolicy;
  private final ConnectivityChecker networkMonitor;
  private final StateChangeNotifier sessionManager;
  private final ScheduledExecutor futureTransformer;
  private final Broadcaster uploadedTracker;

  public static SessionManager create(
      LocationSyncConfig config,
      LocationStore locationStore,
      StatusUpdater apiClient,
      StateChangeNotifier sessionManager,
      Broadcaster configUpdates,
      ErrorHandler errorHandler,
      ScheduledExecutor futureTransformer,
      ConnectivityChecker networkMonitor,
      Logger reporter,
      Selection retryPolicy) {
    // configUpdates fills the uploadedTracker parameter, so uploaded and dropped ids are announced
    // on the config broadcaster. The first interval comes from the passed config rather than from
    // a sync.
    LocationSyncUploader scheduler = new LocationSyncUploader(config, locationStore, apiClient, sessionManager, errorHandler, futureTransformer, networkMonitor, reporter, retryPolicy, configUpdates);
    configUpdates.addListener(new SyncListener() {
      @Override
      public void onUpdate(KeyValueReader reader) {
        scheduler.updateConfig(parseConfig(reader));
      }
    });
    return scheduler;
  }

  private LocationSyncUploader(
      LocationSyncConfig config,
      LocationStore locationStore,
      StatusUpdater apiClient,
      StateChangeNotifier sessionManager,
      ErrorHandler errorHandler,
      ScheduledExecutor futureTransformer,
      ConnectivityChecker networkMonitor,
      Logger reporter,
      Selection retryPolicy,
      Broadcaster uploadedTracker) {
    super("LocationUploader", futureTransformer, errorHandler, config.getUploadIntervalMillis(), reporter);
    this.configRef = new AtomicReference<>(config);
    this.locationStore = locationStore;
    this.apiClient = apiClient;
    this.sessionManager = sessionManager;
    this.futureTransformer = futureTransformer;
    this.networkMonitor = networkMonitor;
    this.retryPolicy = retryPolicy;
    this.uploadedTracker = uploadedTracker;
  }

  private void updateConfig(LocationSyncConfig config) {
    // Only a changed config reschedules. The new batch size and optional fields take effect on the
    // next pass or upload, because they are read from configRef when used.
    if (AtomicReferences.setIfChanged(configRef, config)) {
      reschedule(config.getUploadIntervalMillis());
      logger.info(StringUtils.format("Updated config for LocationSyncController. %s", String.valueOf(config)));
    }
  }

  public LocationSyncConfig getConfig() { return configRef.get(); }

  /**
   * The optional-fields key sits under sdk.location, not sdk.location_sync like the other two
   * keys.
   */
  public static LocationSyncConfig parseConfig(KeyValueReader reader) {
    long uploadIntervalMillis =
        reader.getLong2("sdk.location_sync.location_upload_interval_in_millis");
    int batchSize = reader.getInteger("sdk.location_sync.location_batch_size");
    String optionalFields = reader.getString2("sdk.location.optional_fields");
    return LocationSyncConfig.builder()
        .setUploadIntervalMillis(uploadIntervalMillis)
        .setBatchSize(batchSize)
        .setOptionalFields(LocationReading.ReadingField.parseFields(optionalFields))
        .build();
  }

  @Override
  protected ListenableFuture<Boolean> doWork() {
    // Without a network connection the pass reports false and leaves every stored reading in
    // place.
    if (!networkMonitor.isConnected()) {
      logger.verbose("No network. Skipping location upload.");
      return Futures.immediateFuture(false);
    }
    int batchSize = getConfig().getBatchSize();
    List<Pair<Long, LocationReading>> locationJobs = locationStore.getRecent(batchSize);
    // pendingJobs is true when more rows are stored than one batch holds, for example batch 100
    // with 250 stored.
    final boolean pendingJobs = locationStore.count() > batchSize;
    return uploadGroups(locationJobs, pendingJobs);
  }

  private ListenableFuture<Boolean> uploadGroups(
      List<Pair<Long, LocationReading>> locationJobs, boolean pendingJobs) {
    // Multimaps.index makes one group per auth token, so each upload carries a single token, and a
    // null token makes it throw NullPointerException. allAsList combines the group futures into
    // one list with a Boolean per group, and uploadBatch registers a handler for Throwable.
    final ListenableFuture<List<Boolean>> groupFutures =
        Futures.allAsList((List) Stream.of(
            Multimaps.index(locationJobs, job -> job.second.getAuthToken())
                .asMap())
            .map(this::uploadGroup)
            .collect(ListCollector.toImmutableList()));

    // The result is true when the groups were mixed (some true, some not) or when all succeeded
    // and more rows remain. For example, [true,false] gives true, [true,true] gives pendingJobs,
    // [false,false] gives false, and an empty list gives pendingJobs. Null entries count as not
    // true.
    return futureTransformer.transform(groupFutures,
        succesList -> Stream.of(succesList).anyMatch(result -> result != null && result)
            && !Stream.of(succesList).allMatch(result -> result != null && result)
            || (Stream.of(succesList).allMatch(result -> result != null && result)
            && pendingJobs));
  }

  private ListenableFuture uploadGroup(Map.Entry<String, Collection<Pair<Long, LocationReading>>> batch) {
    final ImmutableList<Pair<Long, LocationReading>> batchList = ImmutableList.copyOf(batch.getValue());
    final List<Long> ids = Stream.of(batchList)
        .map(job -> job.first)
        .collect(ListCollector.toImmutableList());
    // This check guards uploadBatch, which reads the auth token from the first reading.
    if (batchList.isEmpty()) {
      logger.verbose(StringUtils.format("No locations to upload"));
      return Futures.immediateFuture(false);
    }
    final List<LocationReading> locations = Stream.of(batchList)
        .map(job -> job.second)
        .collect(ListCollector.toImmutableList());
    return uploadBatch(locations, ids);
  }

  private ListenableFuture<Boolean> uploadBatch(List<LocationReading> locations, final List<Long> ids) {
    logger.verbose(StringUtils.format("Uploading %d locations", ids.size()));
    // Every reading in the batch shares this token because uploadGroups grouped them by it.
    final String authTOken = locations.get(0).getAuthToken();
    // On success the batch rows are deleted before listeners hear the ids. The optional fields
    // come from the config current at send time.
    return futureTransformer.catching(
        futureTransformer.transform(apiClient.updateStatuses(authTOken, locations, configRef.get().getOptionalFields()),
            ignored -> {
              locationStore.delete(ids);
              logger.verbose(StringUtils.format("Successfully uploaded %d locations", ids.size()));
              uploadedTracker.notifyIdsChanged(ImmutableSet.copyOf(ids));
              sessionManager.notifyLocationStateChanged();
              return true;
            }),
        Throwable.class,
        error -> {
          // Rethrowing sorts the failure by type. CausedException keeps the rows in the store for
          // a later pass and returns false. FullException drops every stored reading for this
          // token, not just the batch, and reports the error only when retryPolicy.matchesName
          // accepts the token. It also announces an empty id set. Any other error deletes just
          // this batch's ids and always reports. Both dropping branches return true.
          try {
            throw error;
          } catch (CausedException ex) {
            logger.warn(StringUtils.format("Received network error when trying to upload %d locations", ids.size()));
            return false;
          } catch (FullException ex) {
            logger.error(StringUtils.format("Failed to upload %d locations", ids.size()), ex);
            locationStore.deleteByAuthToken(authTOken);
            if (retryPolicy.matchesName(authTOken)) {
              scheduler.handleError(ex, false);
            }
            uploadedTracker.notifyIdsChanged(Collections.emptySet());
            sessionManager.notifyLocationStateChanged();
            return true;
          } catch (Throwable ex) {
            logger.error(StringUtils.format("Failed to upload %d locations", ids.size()), ex);
            locationStore.delete(ids);
            uploadedTracker.notifyIdsChanged(ImmutableSet.copyOf(ids));
            sessionManager.notifyLocationStateChanged();
            scheduler.handleError(ex, false);
            return true;
          }
        });
  }

  @Override
  public ListenableFuture<Void> runIteration() {
    // Calls flush and returns an already completed future, without waiting for the flushed work.
    flush();
    return Futures.immediateFuture(null);
  }
}
