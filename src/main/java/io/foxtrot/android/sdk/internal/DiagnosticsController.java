/*
 * Periodic worker that pulls pending diagnostic data for the selected session and syncs it. Each
 * iteration that has a selected session fetches pending entries, inserts them into syncQueue, and
 * then calls syncService.syncAll. Each step is chained on the previous step's future through
 * executor.transform. doWork does not wait for that chain; it returns a completed false future
 * straight away. runOnce runs the same work on demand.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.deps.google.guava.base.Function;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.List;

public class DiagnosticsController extends PeriodicWorker implements Lifecycle {
    private final DataSyncApi diagnosticsStore;
    private final Selection sessionProvider;
    private final LogStore syncQueue;
    private final SyncService syncService;

    public static DiagnosticsController create(ScheduledExecutor executor, ErrorHandler scheduler, long delay, Logger logger, DataSyncApi diagnosticsStore, Selection sessionProvider, LogStore syncQueue, SyncService syncService) {
        return new DiagnosticsController(executor, scheduler, delay, logger, diagnosticsStore, sessionProvider, syncQueue, syncService);
    }

    private DiagnosticsController(ScheduledExecutor executor, ErrorHandler scheduler, long delay, Logger logger, DataSyncApi diagnosticsStore, Selection sessionProvider, LogStore syncQueue, SyncService syncService) {
        super("Diagnostic Requests Controller", executor, scheduler, delay, logger);
        this.diagnosticsStore = diagnosticsStore;
        this.sessionProvider = sessionProvider;
        this.syncQueue = syncQueue;
        this.syncService = syncService;
    }

    @Override
    protected ListenableFuture<Boolean> doWork() {
        // With no selected session, the iteration does nothing.
        this.sessionProvider.getSelected().ifPresent(session -> updateDiagnostics(session));
        // This result is complete before the fetch chain finishes, so it does not report whether
        // the fetch, store or sync steps succeeded.
        return Futures.immediateFuture(false);
    }

    private void updateDiagnostics(DriverAssignment session) {
        ListenableFuture<List<LogEntry2>> logEntries = this.diagnosticsStore.fetchPendingData(session);
        // The store step receives the fetched list. Its Void result then feeds the sync step, so
        // syncAll is ordered after insertAll.
        ListenableFuture stored = this.executor.transform(logEntries, (Function<List, Void>) entries -> storeLogEntries(entries));
        this.executor.transform(stored, (Function<Void, Object>) aVoid -> syncStoredEntries(aVoid));
    }

    private Void storeLogEntries(List logEntries) {
        // An empty fetch skips the insert. syncAll still runs afterwards, so entries queued
        // earlier are still processed.
        if (!logEntries.isEmpty()) {
            this.syncQueue.insertAll(logEntries);
        }
        return null;
    }

    private Object syncStoredEntries(Void aVoid) {
        this.syncService.syncAll();
        return null;
    }

    @Override
    public void runOnce() {
        doWork();
    }
}
