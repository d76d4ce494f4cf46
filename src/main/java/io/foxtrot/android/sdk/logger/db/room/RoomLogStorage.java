/*
 * Adapts LogStorage to a RoomEventStore: levels become their int values and messages UTF-8 bytes.
 * A counter triggers trimLogs on every hundredth stored line, so between trims the table can
 * exceed the cap by up to 99 lines. Reads pass through: ids come from getLastLogIds split into
 * batches by Guava's Iterators.partition, and the caller loads each batch with loadEntries.
 */
package io.foxtrot.android.sdk.logger.db.room;

import io.foxtrot.android.sdk.internal.LogStorage;
import io.foxtrot.android.sdk.internal.PowerState;
import io.foxtrot.android.sdk.internal.SettingsStore;
import io.foxtrot.android.sdk.logger.models.LogEntry;
import io.foxtrot.android.sdk.logger.models.VerbosityLevel;
import io.foxtrot.deps.google.guava.collect.Iterators;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;

/**
 * LogStorage over the logs table. It keeps at most Config.maxEntries lines (the oldest go first,
 * checked every TRIM_INTERVAL inserts), and while the device saves power it does not store NOISE
 * lines.
 */
public class RoomLogStorage implements LogStorage {
    static final String MAX_ENTRIES_KEY = "sdk.logs.max_entries";
    static final int DEFAULT_MAX_ENTRIES = 5000;
    private static final int TRIM_INTERVAL = 100;

    private final RoomEventStore dao;
    private final PowerState powerState;
    private final Config config;
    /**
     * Lines stored since the last trim; starts at 0 per instance, so a new instance waits a full
     * interval before its first trim.
     */
    private final AtomicInteger insertsSinceTrim = new AtomicInteger();

    private RoomLogStorage(RoomEventStore dao, PowerState powerState, Config config) {
        this.dao = dao;
        this.powerState = powerState;
        this.config = config;
    }

    public static RoomLogStorage create(RoomEventStore dao, PowerState powerState, Config config) {
        return new RoomLogStorage(dao, powerState, config);
    }

    /**
     * Reads the optional setting sdk.logs.max_entries; absent or not a number gives 5000.
     */
    public static Config configFrom(SettingsStore settingsStore) {
        int maxEntries = DEFAULT_MAX_ENTRIES;
        String value = settingsStore.get(MAX_ENTRIES_KEY).orElse(null);
        if (value != null) {
            try {
                // Surrounding whitespace is allowed, so " 12 " gives 12. A parsed zero or negative
                // value is kept, and trimLogs then clamps it to 0, deleting every line at the next
                // trim.
                maxEntries = Integer.parseInt(value.trim());
            } catch (NumberFormatException ignored) {
                // keep the default
            }
        }
        return new Config(maxEntries);
    }

    @Override
    public void insertLog(DateTime timestamp, VerbosityLevel verbosityLevel, String message) {
        // The level is checked first, so isPowerSaveMode is queried only for NOISE lines; dropped
        // lines do not count toward the trim interval.
        if (verbosityLevel == VerbosityLevel.NOISE && powerState.isPowerSaveMode()) {
            return;
        }
        dao.insertLog(timestamp.getMillis(), verbosityLevel.get(), message.getBytes(StandardCharsets.UTF_8));
        // Example: the 100th stored line since the last trim resets the counter to 0 and trims to
        // the cap, 5000 unless configured.
        if (insertsSinceTrim.incrementAndGet() >= TRIM_INTERVAL) {
            insertsSinceTrim.set(0);
            dao.trimLogs(config.getMaxEntries());
        }
    }

    /**
     * The ids of the newest count logs of at least the given verbosity, oldest first, in lists of
     * batchSize.
     */
    @Override
    public Iterator<List<Long>> iterateLogIds(int count, VerbosityLevel verbosity, int batchSize) {
        // All selected ids are loaded at once; partition then yields lists of batchSize with a
        // shorter last list, e.g. 250 ids in batches of 100 give 100, 100, 50. batchSize must be
        // positive, as partition rejects zero or less.
        return Iterators.partition(dao.getLastLogIds(verbosity.get(), count).iterator(), batchSize);
    }

    @Override
    public List<LogEntry> loadEntries(List<Long> ids) {
        return dao.loadLogs(ids);
    }

    @Override
    public long countLogs(VerbosityLevel verbosityLevel) {
        return dao.countLogs(verbosityLevel.get());
    }

    /**
     * Holds the cap read once by configFrom; it stays fixed for the life of the storage.
     */
    public static final class Config {
        private final int maxEntries;

        Config(int maxEntries) {
            this.maxEntries = maxEntries;
        }

        public int getMaxEntries() {
            return maxEntries;
        }
    }
}
