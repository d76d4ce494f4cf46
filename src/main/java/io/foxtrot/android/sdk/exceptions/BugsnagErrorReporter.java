/*
 * Sends throwables to Bugsnag off the calling thread and keeps a driver id that is attached to
 * every report. setError and reportWithDetails submit sendReport to the executor, which logs the
 * throwable, builds metadata from the details plus the current driver id, and adds it to the
 * client's custom tab. The driver id starts as a random UUID; set replaces it and get swaps in a
 * fresh one.
 */
package io.foxtrot.android.sdk.exceptions;

import com.bugsnag.android.Client;
import com.bugsnag.android.MetaData;
import com.bugsnag.android.Report;

import io.foxtrot.android.sdk.internal.ContextException;
import io.foxtrot.android.sdk.internal.ListeningExecutor;
import io.foxtrot.android.sdk.internal.Logger;
import io.foxtrot.android.sdk.internal.ValueStore;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.collect.Maps;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class BugsnagErrorReporter implements ValueStore {
    private final Client client;
    private final Logger logger;
    private final ListeningExecutor executor;
    private final AtomicReference<String> driverId = new AtomicReference<>(UUID.randomUUID().toString());

    private BugsnagErrorReporter(Client client, ListeningExecutor executor, Logger logger) {
        this.client = client;
        this.executor = executor;
        this.logger = logger;
    }

    public static BugsnagErrorReporter create(Client client, ListeningExecutor executor, Logger logger) {
        return new BugsnagErrorReporter(client, executor, logger);
    }

    @Override
    public void setError(Throwable e) {
        reportWithDetails(e, Collections.emptyMap());
    }

    public void reportWithDetails(Throwable e, Map<String, Object> details) {
        executor.submit(() -> sendReport(e, details));
    }

    /**
     * A ContextException already marked handled is skipped, and one that is sent is marked
     * afterward, so repeat reports of the same exception reach Bugsnag once. Its attributes are
     * merged after driverId, so an attribute of that name wins. Any exception here is caught and
     * logged, so the executor task finishes normally.
     */
    private void sendReport(Throwable e, Map details) {
        try {
            logger.error("Error", e);

            // Copying the details leaves the caller's map unchanged when driverId and attributes
            // are added.
            Map reportMetaData = Maps.newHashMap(details);
            reportMetaData.put("driverId", driverId.get());

            if (e instanceof ContextException) {
                ContextException contextException = (ContextException) e;
                if (contextException.isHandled()) {
                    return;
                }
                reportMetaData.putAll(contextException.getAttributes());
            }

            client.notify(e, report -> applyMetaData(reportMetaData, report));

            if (e instanceof ContextException) {
                ((ContextException) e).markHandled();
            }
        } catch (Exception error) {
            logger.error("Error reporting to bugsnag", error);
        }
    }

    private static void applyMetaData(Map<?, ?> details, Report report) {
        final com.bugsnag.android.Error error = report.getError();
        final MetaData metaData = error.getMetaData();
        Stream.of(details).forEach(entry -> addEntryToTab(metaData, entry));
        error.setMetaData(metaData);
    }

    private static void addEntryToTab(MetaData metaData, Map.Entry entry) {
        metaData.addToTab("custom", (String) entry.getKey(), entry.getValue());
    }

    @Override
    public void set(String key) {
        if (key != null) {
            driverId.set(key);
        }
    }

    /**
     * Each call replaces the stored id with a new random UUID, so later reports carry the returned
     * value.
     */
    @Override
    public String get() {
        String id = UUID.randomUUID().toString();
        driverId.set(id);
        return id;
    }
}
