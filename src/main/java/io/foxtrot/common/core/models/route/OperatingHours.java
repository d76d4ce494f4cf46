/*
 * Holds a start and an end instant as a final value built through the Builder, which requires
 * both. Nothing checks that start comes before end, so a window ending before it starts builds as
 * well. Although it has the same fields as TimeWindow, an OperatingHours never equals a
 * TimeWindow, because equals accepts only its own type.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * Deprecated form of TimeWindow, still the one stored with an attempt: a start and an end.
 */
public final class OperatingHours {

    @Nonnull
    private final DateTime start;
    @Nonnull
    private final DateTime end;

    private OperatingHours(@Nonnull final DateTime start, @Nonnull final DateTime end) {
        this.start = start;
        this.end = end;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Nonnull
    public DateTime getStart() {
        return this.start;
    }

    @Nonnull
    public DateTime getEnd() {
        return this.end;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OperatingHours)) {
            return false;
        }
        OperatingHours that = (OperatingHours) o;
        // Joda's DateTime.equals compares both the instant and the chronology, time zone included.
        // So 12:00 UTC and 14:00 in a UTC+2 zone are the same moment but not equal here.
        return Objects.equal(this.start, that.start) && Objects.equal(this.end, that.end);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.start, this.end);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("start", this.start)
                .add("end", this.end)
                .toString();
    }

    public static final class Builder {
        private DateTime start;
        private DateTime end;

        private Builder() {
        }

        public Builder setStart(@Nonnull final DateTime start) {
            this.start = start;
            return this;
        }

        public Builder setEnd(@Nonnull final DateTime end) {
            this.end = end;
            return this;
        }

        /**
         * A setter given null stores it; the NullPointerException comes from here and names start
         * or end.
         */
        public OperatingHours build() {
            Preconditions.checkNotNull(this.start, "start cannot be null");
            Preconditions.checkNotNull(this.end, "end cannot be null");
            return new OperatingHours(this.start, this.end);
        }
    }
}
