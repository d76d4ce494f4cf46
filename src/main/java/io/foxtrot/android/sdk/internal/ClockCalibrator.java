/*
 * Converts readings of the elapsed-since-boot counter into wall-clock time using calibrations from
 * a GPS source and an SNTP source, persisted in the "clocks" SharedPreferences file. Construction
 * first drops stored calibrations taken before the last reboot; startSources then runs each source
 * on its own thread, and every calibration they deliver is saved only if it moves the implied boot
 * time by at least 5000 ms, with each accepted change logged as a metric event. toDateTime reads
 * the stored pairs, preferring GPS over SNTP.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;

import io.foxtrot.android.sdk.R;
import io.foxtrot.android.sdk.device.metrics.DefaultMetricFactory;
import io.foxtrot.android.sdk.device.metrics.MetricFactory;
import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.android.sdk.device.metrics.MetricType;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.annimon.stream.function.Supplier;
import io.foxtrot.deps.google.guava.collect.ImmutableList;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Given sources of calibration (GPS and SNTP), computes offset between {@link android.os.SystemClock#elapsedRealtimeNanos()} and actual time.
 * Calibrations are stored in SharedPreferences for retrieval across app startups; calibrations taken before the last reboot are dropped
 * when loaded.
 */
public class ClockCalibrator implements DateTimeConverter {
    /**
     * Created lazily by getInstance; the static synchronized method guards this field, so all
     * callers share one calibrator.
     */
    private static Optional<ClockCalibrator> instance = Optional.empty();

    /**
     * Serialises the lookup, clearing, loading and saving paths so a two-key calibration is not
     * read while half written.
     */
    private final Object lock = new Object();

    // Sources of calibration providing relevant data points
    private final LocationCalibrator gpsSource;
    private final NtpCalibrator sntpSource;

    private final SharedPreferences prefs;
    private final DeviceMetricStore eventLogger;
    private final Supplier<MetricFactory> metricsSupplier;

    ClockCalibrator(Context context, LocationCalibrator gpsSource, NtpCalibrator sntpSource, DeviceMetricStore eventLogger, Supplier<MetricFactory> metricsSupplier) {
        this.gpsSource = gpsSource;
        this.sntpSource = sntpSource;
        // Both sources keep their keys in this one file, which clearCalibrations wipes entirely.
        this.prefs = context.getSharedPreferences("clocks", Context.MODE_PRIVATE);
        this.eventLogger = eventLogger;
        this.metricsSupplier = metricsSupplier;
        loadCalibrations();
    }

    public static synchronized ClockCalibrator getInstance(Context context) {
        if (!instance.isPresent()) {
            // The NTP host and port come from the SDK config resources read here.
            KeyValueReader settings = ConfigHolder.getInstance(context.getApplicationContext(),
                    R.raw.defaultfoxtrotsdk, R.raw.foxtrotsdk);
            final Context appContext = context.getApplicationContext();
            instance = Optional.of(new ClockCalibrator(
                    context.getApplicationContext(),
                    new LocationCalibrator(appContext),
                    new NtpCalibrator(new NtpClock(settings.getString2("sdk.ntp.host"), settings.getInteger("sdk.ntp.port"))),
                    FlowDeviceMetricStore.create(appContext),
                    () -> metricsFor(appContext))
            );
        }
        return instance.get();
    }

    private static MetricFactory metricsFor(Context context) {
        return DefaultMetricFactory.create(context);
    }

    public boolean hasCalibration() {
        synchronized (lock) {
            for (CalibrationSource src : CalibrationSource.values()) {
                // Only key presence is checked here, so a pair holding the -1 sentinel still
                // counts, unlike in load.
                if (prefs.contains(src.elapsedKey()) && prefs.contains(src.timeKey())) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public Optional<DateTime> toDateTime(long elapsedNanos) {
        synchronized (lock) {
            // The list order is GPS then SNTP, so a stored GPS calibration always wins and SNTP is
            // used only when GPS has none; empty means no calibration at all, and CalibratedClock
            // then falls back to its own clock.
            for (CalibrationSource src : CalibrationSource.all) {
                Optional<Calibration> maybeStored = src.load(prefs);
                if (maybeStored.isPresent()) {
                    return Optional.of(maybeStored.get().toDateTime(elapsedNanos));
                }
            }
            return Optional.empty();
        }
    }

    public void clearCalibrations() {
        synchronized (lock) {
            // Removes every key in the file, so both sources start over and hasCalibration returns
            // false afterwards.
            prefs.edit().clear().apply();
        }
    }

    public void startSources() {
        // Each source runs on a fresh thread per call; calling this twice starts a second pair of
        // listeners.
        new Thread(() -> {
            listenGps();
        }).start();

        new Thread(() -> {
            listenSntp();
        }).start();
    }

    // Given a GPS fix with time, what is the calibration tuple?
    public void onGpsLocation(Location location) {
        // An empty result from the GPS source leaves stored calibrations untouched.
        gpsSource.fromLocation(location)
                .ifPresent(gpsTime -> {
                    applyGps(gpsTime);
                });
    }

    private void applyGps(Calibration gpsTime) {
        synchronized (lock) {
            // Only record significant changes.
            CalibrationSource.GPS.save(gpsTime, prefs, eventLogger, this);
        }
    }

    public Map<String, Map<String, Long>> getCalibrations() {
        // Keyed by source name ("gps", "sntp"); a source without a stored pair maps to an empty
        // inner map rather than being left out.
        Map<String, Map<String, Long>> map = new HashMap<>();
        for (CalibrationSource src : CalibrationSource.values()) {
            Optional<Calibration> c = src.load(prefs);
            Map<String, Long> saved = toMap(c);
            map.put(src.getName(), saved);
        }
        return map;
    }

    private void loadCalibrations() {
        synchronized (lock) {
            // The counter restarts at zero on boot, so a stored elapsed value larger than now can
            // only come from a previous boot; e.g. stored 50,000,000,000 ns with now 3,000,000,000
            // ns gets cleared.
            long now = SystemClock.elapsedRealtimeNanos();
            Stream.of(CalibrationSource.values()).forEach(src -> checkStored(now, src));
        }
    }

    private void checkStored(long now, CalibrationSource src) {
        src.load(prefs).ifPresent(calibration -> expireIfStale(now, src, calibration));
    }

    private void expireIfStale(long now, CalibrationSource src, Calibration calibration) {
        long init = calibration.getElapsedNanos();
        // Means it was before last reboot
        if (init > now) {
            src.clearStored(prefs);
        }
    }

    private void listenGps() {
        // The listener may be called more than once; each call takes the lock before saving.
        gpsSource.requestCalibration(this::applyGpsOptional);
    }

    private void applyGpsOptional(Optional<Calibration> maybeGps) {
        synchronized (lock) {
            maybeGps.ifPresent(gps -> applyGpsNow(gps));
        }
    }

    private void applyGpsNow(Calibration gpsTime) {
        // Only record significant changes.
        CalibrationSource.GPS.save(gpsTime, prefs, eventLogger, this);
    }

    private void listenSntp() {
        // Same pattern as the GPS path: each delivered calibration is saved under the lock.
        sntpSource.startSync(this::applySntpOptional);
    }

    private void applySntpOptional(Optional<Calibration> sntpTime) {
        synchronized (lock) {
            sntpTime.ifPresent(this::applySntp);
        }
    }

    private void applySntp(Calibration sntpTime) {
        // Only record significant changes.
        CalibrationSource.SNTP.save(sntpTime, prefs, eventLogger, this);
    }


    interface CalibrationListener {
        void onCalibration(Optional<Calibration> calibration);
    }

    private static Map<String, Long> toMap(Optional<Calibration> c) {
        // An absent calibration yields an empty map, so event and report entries always hold a
        // map.
        return (Map<String, Long>) c.map(ClockCalibrator::toMap).orElse(ImmutableMap.of());
    }

    private static ImmutableMap toMap(Calibration calibration) {
        // The two keys name the raw stored values, not the derived boot time.
        return ImmutableMap.of("elapsedAtCalibrationNanos", calibration.getElapsedNanos(), "timeAtCalibrationMillis", calibration.getTimeMillis());
    }

    private MetricSnapshot buildMetrics(Map<String, Object> event) {
        // The event map is serialised to a JSON string and wrapped as a CLOCK_CALIBRATION metric.
        return metricsSupplier.get().createMetric(MetricType.CLOCK_CALIBRATION, GsonUtils.mapToJsonString(event));
    }

    enum CalibrationSource {
        GPS("gps"), SNTP("sntp");
        /**
         * Order here sets lookup priority in toDateTime.
         */
        protected static final List<CalibrationSource> all = ImmutableList.of(GPS, SNTP);

        private final String name;

        CalibrationSource(String name) {
            this.name = name;
        }

        private String getName() {
            return name;
        }

        // Elapsed nanoseconds when this was saved.
        private String elapsedKey() {
            return getName() + "_init_elapsed_nanos";
        }

        // Realtime at time of calibration.
        private String timeKey() {
            return getName() + "_init_time_millis";
        }

        private Optional<Calibration> load(SharedPreferences prefs) {
            // -1 marks a missing key; a pair loads only when both keys hold a value other than -1.
            long elapsedAtCalibrationNanos = prefs.getLong(elapsedKey(), -1);
            long timeAtCalibrationMillis = prefs.getLong(timeKey(), -1);
            if (elapsedAtCalibrationNanos != -1 && timeAtCalibrationMillis != -1) {
                Calibration storedTime = new Calibration(elapsedAtCalibrationNanos, timeAtCalibrationMillis);
                return Optional.of(storedTime);
            } else {
                return Optional.empty();
            }
        }

        private void clearStored(SharedPreferences prefs) {
            // Each key is removed through its own editor, as two separate applies.
            prefs.edit().remove(elapsedKey()).apply();
            prefs.edit().remove(timeKey()).apply();
        }

        private void save(Calibration calibration, SharedPreferences prefs, DeviceMetricStore eventStore, ClockCalibrator calibrator) {
            Optional<Calibration> current = load(prefs);
            // Compares the implied boot times; e.g. stored (2,000,000,000 ns, 10000 ms) gives 8000
            // and new (60,000,000,000 ns, 66000 ms) gives 6000, a gap of 2000, so it is dropped,
            // while (60,000,000,000 ns, 75000 ms) gives 15000, a gap of 7000, and is saved.
            if (current.isPresent() && Math.abs(current.get().getDateTime().getMillis() - calibration.getDateTime().getMillis()) < 5000) {
                // If change is insignificant, ignore.
                return;
            }
            prefs.edit().putLong(elapsedKey(), calibration.getElapsedNanos()).apply();
            prefs.edit().putLong(timeKey(), calibration.getTimeMillis()).apply();

            // The event records the previous calibration, empty on first save, next to the new one
            // and the current system time.
            Map<String, Object> event = buildEvent(current, calibration);
            MetricSnapshot metricSnapshot = calibrator.buildMetrics(event);
            eventStore.save(metricSnapshot);
        }


        private Map<String, Object> buildEvent(Optional<Calibration> prev, Calibration current) {
            return ImmutableMap.of(
                    "type", getName(),
                    "old_calibration", ClockCalibrator.toMap(prev),
                    "new_calibration", ClockCalibrator.toMap(Optional.of(current)),
                    "system_clock_millis", System.currentTimeMillis()
            );
        }
    }
}
