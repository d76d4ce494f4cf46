/*
 * Holds one calibration: a reading of the elapsed-since-boot counter in nanoseconds and the
 * wall-clock time in milliseconds taken at that same moment. toDateTime projects later counter
 * readings onto wall-clock time, and dateTime is the wall-clock time at which the counter read
 * zero.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.base.Objects;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * Stores a pair of elapsedNanos and timeMillis time samples, which define a calibration. Used by ClockCalibrator to
 * convert elapsed nanoseconds to actual time.
 */
class Calibration {

    private final long elapsedNanos;
    private final long timeMillis;
    private final DateTime dateTime;

    Calibration(long elapsedNanos, long timeMillis) {
        this.elapsedNanos = elapsedNanos;
        this.timeMillis = timeMillis;
        // Example: elapsed 2,000,000,000 ns and time 10000 ms give a zero point of 8000 ms;
        // ClockCalibrator compares these zero points to judge how far two calibrations differ.
        this.dateTime = new DateTime(timeMillis - TimeUnit.NANOSECONDS.toMillis(elapsedNanos));
    }

    long getElapsedNanos() {
        return elapsedNanos;
    }

    long getTimeMillis() {
        return timeMillis;
    }

    DateTime getDateTime() {
        return dateTime;
    }

    DateTime toDateTime(long elapsedNanos) {
        long nanosSinceCalibration = elapsedNanos - this.elapsedNanos;
        // The conversion truncates toward zero, dropping sub-millisecond parts; with the pair
        // above, toDateTime(5,000,000,000) gives 10000 + 3000 = 13000 ms.
        long millisSinceCalibration = TimeUnit.NANOSECONDS.toMillis(nanosSinceCalibration);
        return new DateTime(timeMillis + millisSinceCalibration);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Calibration that = (Calibration) o;

        // dateTime is not compared because it is derived from these two fields.
        return elapsedNanos == that.elapsedNanos && timeMillis == that.timeMillis;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(elapsedNanos, timeMillis);
    }
}
