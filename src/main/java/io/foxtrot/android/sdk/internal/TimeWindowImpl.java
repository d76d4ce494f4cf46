/*
 * Represents a time window as an immutable pair of start and end times. It is created only through
 * TimeWindowBuilder, whose build requires both ends to be set. Equality and hashing use both
 * times, so windows with the same start and end compare equal; WaypointImpl relies on this when it
 * compares operating-hour lists.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.route.OptimizedTimeWindow;
import io.foxtrot.deps.dagger.internal.Preconditions;
import io.foxtrot.deps.google.guava.base.Objects;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

public class TimeWindowImpl implements OptimizedTimeWindow {

    private final DateTime start;
    private final DateTime end;

    private TimeWindowImpl(DateTime start, DateTime end) {
        this.start = start;
        this.end = end;
    }

    @Override
    @Nonnull
    public DateTime getStart() {
        return start;
    }

    @Override
    @Nonnull
    public DateTime getEnd() {
        return end;
    }

    public static TimeWindowBuilder builder() {
        return new TimeWindowBuilder();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimeWindowImpl)) {
            return false;
        }
        TimeWindowImpl that = (TimeWindowImpl) obj;
        return Objects.equal(this.start, that.start) && Objects.equal(this.end, that.end);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(start, end);
    }

    public static class TimeWindowBuilder {

        private DateTime start;
        private DateTime end;

        private TimeWindowBuilder() {
        }

        public TimeWindowBuilder setStart(@Nonnull DateTime start) {
            this.start = start;
            return this;
        }

        public TimeWindowBuilder setEnd(@Nonnull DateTime end) {
            this.end = end;
            return this;
        }

        /**
         * A missing start is reported before a missing end, each as a NullPointerException with
         * its own message.
         */
        public TimeWindowImpl build() {
            Preconditions.checkNotNull(start, "start cannot be null");
            Preconditions.checkNotNull(end, "end cannot be null");
            return new TimeWindowImpl(start, end);
        }
    }
}
