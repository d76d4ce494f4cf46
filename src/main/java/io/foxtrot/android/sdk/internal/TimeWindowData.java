/*
 * Holds a start and an end time copied from an OptimizedOperatingHours value and exposes them as
 * an OptimizedTimeWindow. equals, hashCode and toString use only these two times.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.route.OptimizedOperatingHours;
import io.foxtrot.common.core.models.route.OptimizedTimeWindow;
import io.foxtrot.deps.google.guava.base.MoreObjects;

import java.util.Objects;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

public class TimeWindowData implements OptimizedTimeWindow {
    private final DateTime start;
    private final DateTime end;

    private TimeWindowData(DateTime start, DateTime end) {
        this.start = start;
        this.end = end;
    }

    public static TimeWindowData from(OptimizedOperatingHours optimizedTimeWindow) {
        // Takes operating hours rather than a time window, so any OptimizedOperatingHours can be
        // viewed as a window. Start and end are copied without checking their order or nullness.
        return new TimeWindowData(optimizedTimeWindow.getStart(), optimizedTimeWindow.getEnd());
    }

    @Nonnull
    @Override
    public DateTime getStart() { return start; }

    @Nonnull
    @Override
    public DateTime getEnd() { return end; }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        // The getClass comparison means only another TimeWindowData can be equal, even when a
        // different window type holds the same times.
        if (o == null || getClass() != o.getClass()) { return false; }
        TimeWindowData that = (TimeWindowData) o;
        return Objects.equals(start, that.start) && Objects.equals(end, that.end);
    }

    @Override
    public int hashCode() { return Objects.hash(start, end); }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("start", start)
                          .add("end", end)
                          .toString();
    }
}
