package io.foxtrot.android.sdk.internal;

import org.joda.time.DateTime;

/**
 * Returns realtime date based on stored clock calibrations.
 */
public class CalibratedClock implements Clock {
    // Clock used for relative time measurements which can't be computed back to realtime
    private final Ticker elapsedClock;
    private final SystemClock2 fallbackClock;
    private final DateTimeConverter calibrationStore;

    public CalibratedClock(Ticker elapsedClock, SystemClock2 fallbackClock, DateTimeConverter calibrationStore) {
        this.elapsedClock = elapsedClock;
        this.fallbackClock = fallbackClock;
        this.calibrationStore = calibrationStore;
    }

    /**
     * The fallback is computed only when no stored calibration exists.
     */
    @Override
    public DateTime now() {
        // SystemClock.elapsedRealtime() and elapsedRealtimeNanos() are monotonic (never decrease)
        long elapsedNanos = elapsedClock.elapsedNanos();
        // If we have no calibrations, fall back to converting the elapsed time directly.
        return calibrationStore.toDateTime(elapsedNanos).orElseGet(() -> fromElapsed(elapsedNanos));
    }

    private DateTime fromElapsed(long elapsedNanos) {
        // Without a calibration, the result is fallbackClock advanced by the nanoseconds since
        // boot.
        return fallbackClock.plusNanos(elapsedNanos);
    }
}
