/*
 * Drains queued diagnostic requests. syncAll walks each queued entry, parses its payload into
 * LogRequestOptions, and runs the uploads that the options ask for: logs, SDK events, routes and
 * device info. Each upload splits its data into numbered batches and hands each batch to
 * api.enqueueEvent together with the selected model, a shared request id, the batch index and the
 * batch total. After each kind it records the entry's millis as that kind's last sync time in
 * lastSyncTimes. When an entry is finished, the queue is trimmed at that entry's timestamp.
 */
package io.foxtrot.android.sdk.internal;

import android.util.Base64;

import io.foxtrot.android.sdk.device.DeviceInfoProvider;
import io.foxtrot.android.sdk.events.EventStore;
import io.foxtrot.android.sdk.events.SDKEvent2;
import io.foxtrot.android.sdk.logger.models.LogEntry;
import io.foxtrot.android.sdk.logger.models.VerbosityLevel;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.guava.collect.ImmutableList;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.Iterators;
import io.foxtrot.deps.google.guava.collect.UnmodifiableIterator;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultSyncService implements SyncService {
    private final RouteSyncer api;
    private final DeviceInfoProvider deviceInfo;
    private final EventStore eventStore;
    private final LogStorage logStore;
    private final FlowRouteStore routeRepository;
    /**
     * Maps each data type to the messageId of its last upload. It is a concurrent map so
     * getLastSyncTime can read it while uploads write it.
     */
    private final ConcurrentHashMap<SyncDataType, Long> lastSyncTimes;
    private final Selection sessionManager;
    private final LogStore syncQueue;

    public static SyncService create(RouteSyncer api, LogStorage logStore, Selection sessionManager, FlowRouteStore routeRepository, DeviceInfoProvider deviceInfo, EventStore eventStore, LogStore syncQueue) {
        return new DefaultSyncService(api, logStore, sessionManager, routeRepository, deviceInfo, eventStore, syncQueue);
    }

    private DefaultSyncService(RouteSyncer api, LogStorage logStore, Selection sessionManager, FlowRouteStore routeRepository, DeviceInfoProvider deviceInfo, EventStore eventStore, LogStore syncQueue) {
        // Only LOGS, ROUTES and DEVICE_INFO are seeded with 0. SDK_EVENTS has no entry until its
        // first upload, so getLastSyncTime covers it with its own 0 fallback.
        this.lastSyncTimes = new ConcurrentHashMap<>(ImmutableMap.<SyncDataType, Long>builder().put(SyncDataType.LOGS, 0L).put(SyncDataType.ROUTES, 0L).put(SyncDataType.DEVICE_INFO, 0L).build());
        this.api = api;
        this.logStore = logStore;
        this.sessionManager = sessionManager;
        this.routeRepository = routeRepository;
        this.deviceInfo = deviceInfo;
        this.eventStore = eventStore;
        this.syncQueue = syncQueue;
    }

    /**
     * Example: with maxLogs 250 and 1000 stored logs, fetchCount is 250 and numBatches is 3,
     * giving id batches of 100, 100 and 50. The last sync time is updated even when no batch was
     * sent.
     */
    public void uploadLogs(long timestamp, String requestId, long messageId, int maxLogs, VerbosityLevel verbosity) {
        int fetchCount = Math.min(maxLogs, (int) this.logStore.countLogs(verbosity));
        int numBatches = divideRoundUp(fetchCount, 100);
        // forEachIndexed counts from 0, so batchNumber runs from 0 to numBatches minus 1, matching
        // the totals sent with each event.
        Stream.of(this.logStore.iterateLogIds(fetchCount, verbosity, 100)).forEachIndexed((batchNumber, logs) -> uploadLogBatch(timestamp, messageId, requestId, numBatches, batchNumber, logs));
        updateLastSyncTime(SyncDataType.LOGS, messageId);
    }

    private void uploadLogBatch(long timestamp, long messageId, String requestId, int numBatches, int batchNumber, List logs) {
        // The iterator yields only log ids. The full entries are loaded one batch at a time, so at
        // most 100 are held in memory.
        List<LogEntry> logEntries = this.logStore.loadEntries(logs);
        this.api.enqueueEvent(this.sessionManager.getModel().get(), messageId, timestamp, requestId, SyncDataType.LOGS, logsPayload(logEntries), batchNumber, numBatches);
    }

    public void uploadRoutes(long timestamp, String requestId, long messageId) {
        // The repository result is copied once so that the batch count and the batches come from
        // the same snapshot.
        List<RouteDetails> routeDetails = ImmutableList.copyOf(this.routeRepository.getAll());
        // Example: 7 routes give batches of 3, 3 and 1, and numBatches is 3. With no routes
        // nothing is enqueued, but the sync time is still set.
        UnmodifiableIterator<List<RouteDetails>> batches = Iterators.partition(routeDetails.iterator(), 3);
        int numBatches = divideRoundUp(routeDetails.size(), 3);
        int batchNumber = 0;
        while (batches.hasNext()) {
            this.api.enqueueEvent(this.sessionManager.getModel().get(), messageId, timestamp, requestId, SyncDataType.ROUTES, routesPayload(batches.next()), batchNumber, numBatches);
            batchNumber++;
        }
        updateLastSyncTime(SyncDataType.ROUTES, messageId);
    }

    public void uploadSdkEvents(long timestamp, String requestId, long messageId, long eventsSinceTime, boolean withEventDetails) {
        // Example: 120 events since the given time give batches of 50, 50 and 20, with batch
        // indices 0 to 2.
        List<SDKEvent2> sdkEvents = this.eventStore.getEventsSince(Long.valueOf(eventsSinceTime));
        int numBatches = divideRoundUp(sdkEvents.size(), 50);
        Stream.of(Iterators.partition(sdkEvents.iterator(), 50)).forEachIndexed((batchNumber, events) -> uploadSdkEventBatch(messageId, timestamp, requestId, numBatches, batchNumber, events));
        updateLastSyncTime(SyncDataType.SDK_EVENTS, messageId);
    }

    private void uploadSdkEventBatch(long messageId, long timestamp, String requestId, int numBatches, int batchNumber, List events) {
        this.api.enqueueEvent(this.sessionManager.getModel().get(), messageId, timestamp, requestId, SyncDataType.SDK_EVENTS, sdkEventsPayload(events), batchNumber, numBatches);
    }

    public void uploadDeviceInfo(long timestamp, String requestId, long messageId) {
        // Device info always goes out as a single event, batch 0 of 1.
        this.api.enqueueEvent(this.sessionManager.getModel().get(), messageId, timestamp, requestId, SyncDataType.DEVICE_INFO, ImmutableMap.of("type", SyncDataType.DEVICE_INFO.getValue(), "device_info", RouteJson.deviceInfoToJson(this.deviceInfo.getDeviceInfo())), 0, 1);
        updateLastSyncTime(SyncDataType.DEVICE_INFO, messageId);
    }

    @Override
    public long getLastSyncTime(SyncDataType dataType) {
        // Returns 0 for any type that has not been uploaded yet. SDK_EVENTS is one such type until
        // its first upload.
        if (this.lastSyncTimes.containsKey(dataType)) {
            return this.lastSyncTimes.get(dataType).longValue();
        }
        return 0;
    }

    @Override
    public void syncAll() {
        // Entries are handled one at a time, in the order getAll returns them. Every upload runs
        // on the calling thread.
        for (LogEntry2 logEntry : this.syncQueue.getAll()) {
            syncItem(logEntry);
        }
    }

    private void syncItem(LogEntry2 item) {
        // A fresh request id is made for each queued entry and shared by every batch of every kind
        // uploaded for it.
        String requestId = UUID.randomUUID().toString();
        LogRequestOptions logRequestOptions = LogRequestOptions.fromJson(item.getPayload());
        if (logRequestOptions.includeLogs()) {
            // The timestamp argument is the entry's own timestamp. The messageId is the millis of
            // the entry's DateTime, and that value also becomes the last sync time.
            uploadLogs(item.getTimestamp(), requestId, item.getDateTime().getMillis(), logRequestOptions.getNumLastLogEntries(), logRequestOptions.getMinLogVerbosity());
        }
        if (logRequestOptions.includeSdkEvents()) {
            uploadSdkEvents(item.getTimestamp(), requestId, item.getDateTime().getMillis(), logRequestOptions.getEventsSinceTime(), logRequestOptions.isWithEventDetails());
        }
        if (logRequestOptions.includeRoutes()) {
            uploadRoutes(item.getTimestamp(), requestId, item.getDateTime().getMillis());
        }
        if (logRequestOptions.includeDeviceInfo()) {
            uploadDeviceInfo(item.getTimestamp(), requestId, item.getDateTime().getMillis());
        }
        // This runs only after every requested upload has returned. If one of them throws, the
        // queue is left as it was for this entry.
        this.syncQueue.deleteBefore(item.getTimestamp());
    }

    private void updateLastSyncTime(SyncDataType type, long lastTimestamp) {
        this.lastSyncTimes.put(type, Long.valueOf(lastTimestamp));
    }

    static Map<String, Object> logsPayload(List<LogEntry> logs) {
        // Each entry becomes a JsonObject first. The custom Gson adapters then embed these objects
        // unchanged when the payload map is serialized.
        return ImmutableMap.of("type", SyncDataType.LOGS.getValue(), "logs", Stream.of(logs).map(DefaultSyncService::logEntryToJson).collect(ListCollector.toImmutableList()));
    }

    static Map<String, Object> sdkEventsPayload(List<SDKEvent2> sdkEvents) {
        return ImmutableMap.of("type", SyncDataType.SDK_EVENTS.getValue(), "sdk_events", Stream.of(sdkEvents).map(DefaultSyncService::sdkEventToJson).collect(ListCollector.toImmutableList()));
    }

    static Map<String, Object> routesPayload(List<RouteDetails> routes) {
        return ImmutableMap.of("type", SyncDataType.ROUTES.getValue(), "routes", Stream.of(routes).map(RouteJson::routeToJson).collect(ListCollector.toImmutableList()));
    }

    /**
     * Ceiling division for non-negative values. For example, 250 and 100 give 2 + 1 = 3, 200 gives
     * 2, and 0 gives 0 batches.
     */
    static int divideRoundUp(int v, int d) {
        return (v / d) + (v % d > 0 ? 1 : 0);
    }

    static JsonObject logEntryToJson(LogEntry entry) {
        // The raw log bytes are Base64 encoded with NO_WRAP, so the JSON string holds no line
        // breaks.
        return GsonUtils.toJsonObject(ImmutableMap.<String, Object>builder().put("sequence", Long.valueOf(entry.getSequenceNumber())).put("timestamp", Long.valueOf(entry.getTimestamp().getMillis())).put("verbosity", entry.getVerbosityLevel().toString()).put("log", Base64.encodeToString(entry.getLog(), Base64.NO_WRAP)).build());
    }

    static JsonObject sdkEventToJson(SDKEvent2 event) {
        // The event details are put into the map as they are, under the key gz_details, with no
        // re-encoding here.
        return GsonUtils.toJsonObject(ImmutableMap.<String, Object>builder().put("sequence", Long.valueOf(event.getSequence())).put("timestamp", Long.valueOf(event.getTimestamp())).put("type", event.getType()).put("version", Integer.valueOf(event.getVersion())).put("gz_details", event.getDetails()).build());
    }
}
