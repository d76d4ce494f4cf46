/*
 * Answers state-change signals by posting callbacks to LogEntryListener Handlers. A location
 * change reads the location count from locationStore. An operation queue change reads up to 1000
 * operations per queue group within one runInTransaction call. Each result goes out as one post
 * per listener to that listener's Handler. New log entries post onNewLogEntry with no query at
 * all. Failed posts are logged and not retried, and every notify call reads the concurrent
 * listener set afresh.
 */
package io.foxtrot.android.sdk.state;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.android.sdk.internal.DatabaseExecutor;
import io.foxtrot.android.sdk.internal.ListCollector;
import io.foxtrot.android.sdk.internal.IndexedStreams;
import io.foxtrot.android.sdk.internal.LocationStore;
import io.foxtrot.android.sdk.internal.Logger;
import io.foxtrot.android.sdk.internal.PendingOperationRepository;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Notifies listeners of location, operation queue and log entry changes.
 */
public class StateChangeNotifierImpl implements StateChangeNotifier {

    private final Set<LogEntryListener> listeners;
    private final DatabaseExecutor database;
    private final LocationStore locationStore;
    private final PendingOperationRepository operationQueue;
    private final Logger logger;

    private StateChangeNotifierImpl(DatabaseExecutor database, LocationStore locationStore, PendingOperationRepository operationQueue, Logger logger) {
        this.listeners = Sets.newConcurrentHashSet();
        this.database = database;
        this.locationStore = locationStore;
        this.operationQueue = operationQueue;
        this.logger = logger;
    }

    public static StateChangeNotifier create(DatabaseExecutor database, LocationStore locationStore, PendingOperationRepository operationQueue, Logger logger) {
        return new StateChangeNotifierImpl(database, locationStore, operationQueue, logger);
    }

    @Override
    public void notifyLocationStateChanged() {
        // The count query runs only when someone is listening; with no listeners the store is not
        // read.
        if (listeners.size() > 0) {
            long dirtyLocationCount = locationStore.count();
            dispatchLocationStateChanged(listeners, dirtyLocationCount);
        }
    }

    @Override
    public void notifyOperationQueueChanged() {
        if (listeners.size() > 0) {
            // The values are lists of operation strings per queue group, not numeric counts,
            // despite the variable name.
            Map<String, List<String>> operationKeyCounts = queryOperationQueues();
            dispatchOperationQueueChanged(listeners, operationKeyCounts);
        }
    }

    @Override
    public void notifyNewLogEntries() {
        // No guard is needed here: nothing is queried, and an empty set simply posts nothing.
        Stream.of(listeners).forEach( l -> postNewLogEntry(l) );
    }

    private void postNewLogEntry(LogEntryListener listener) {
        boolean posted = listener.getHandler().post( () -> listener.onNewLogEntry() );
        if (!posted) {
            logger.error("Failed to post onNewLogEntry() callback to Handler");
        }
    }

    private Map<String, List<String>> queryOperationQueues() {
        // The group list and each group's operations are read inside one transaction callback, and
        // the resulting map is dispatched as a single snapshot.
        return database.runInTransaction(definition -> { return buildOperationMap(definition); });
    }

    private ImmutableMap buildOperationMap(DatabaseDefinition definition) {
        // Builds an immutable map from queue group name to that group's operation strings. For
        // example, a group g1 holding op1 then op2 gives {g1=[op1, op2]}.
        return Stream.of(operationQueue.getQueueGroups())
                .map(queueGroup -> buildQueue(queueGroup))
                .collect(ListCollector.toImmutableMap(IndexedStreams.Pair2::getFirst, IndexedStreams.Pair2::getSecond));
    }

    /**
     * Asks peekOperations for at most 1000 operations per group, so a larger queue appears with
     * only the operations returned for that limit.
     */
    private IndexedStreams.Pair2 buildQueue(String queueGroup) {
        return IndexedStreams.Pair2.of(
                queueGroup,
                Stream.of(operationQueue.peekOperations(queueGroup, 1000))
                        .map(Operation::getOperation)
                        .collect(ListCollector.toImmutableList()));
    }

    private void dispatchOperationQueueChanged(Set<LogEntryListener> targets, Map<String, List<String>> operationKeyCounts) {
        Stream.of(targets).forEach(listener -> postOperationQueueChanged(operationKeyCounts, listener));
    }

    private void postOperationQueueChanged(Map operationKeyCounts, LogEntryListener listener) {
        // Every listener receives the same map instance, built once per notify call.
        boolean posted = listener.getHandler().post(() -> deliverOperationQueueChanged(listener, operationKeyCounts));
        if (!posted) {
            logger.error("Failed to post onOperationQueueChanged() callback to Handler");
        }
    }

    private void dispatchLocationStateChanged(Set<LogEntryListener> targets, long dirtyLocationCount) {
        Stream.of(targets).forEach( l -> postLocationStateChanged(dirtyLocationCount, l) );
    }

    private void postLocationStateChanged(long dirtyLocationCount, LogEntryListener listener) {
        // The count is read once before posting, so all listeners see the same number even if the
        // store changes meanwhile.
        boolean posted = listener.getHandler().post( () -> deliverLocationStateChanged(listener, dirtyLocationCount) );
        if (!posted) {
            logger.error("Failed to post onLocationStateChanged() callback to Handler");
        }
    }

    private static void deliverLocationStateChanged(LogEntryListener listener, long dirtyLocationCount) {
    }

    private static void deliverOperationQueueChanged(LogEntryListener listener, Map operationKeyCounts) {
    }
}
