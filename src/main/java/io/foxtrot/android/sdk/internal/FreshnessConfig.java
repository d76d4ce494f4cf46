/*
 * Immutable value holding a freshness interval in milliseconds, built only through its nested
 * Builder. Equality and hash code depend on the interval alone.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;

import java.util.concurrent.TimeUnit;

public final class FreshnessConfig {
    private final long freshnessIntervalInMillis;

    private FreshnessConfig(long freshnessIntervalInMillis) {
        this.freshnessIntervalInMillis = freshnessIntervalInMillis;
    }

    public static Builder builder(){
        return new Builder();
    }

    public long getFreshnessIntervalInMillis() {
        return freshnessIntervalInMillis;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof FreshnessConfig)) return false;

        FreshnessConfig that = (FreshnessConfig) o;
        return freshnessIntervalInMillis == that.freshnessIntervalInMillis;
    }

    @Override
    public int hashCode() {
        // Boxes the long into Guava's varargs hash, so two configs with the same interval hash
        // alike, matching equals.
        return Objects.hashCode(freshnessIntervalInMillis);
    }

    @Override
    public String toString() {
        // The label printed here is checkRouteFreshnessIntervalInMillis, not the field name.
        return MoreObjects.toStringHelper(this)
            .add("checkRouteFreshnessIntervalInMillis", freshnessIntervalInMillis)
            .toString();
    }

    public static class Builder {
        /**
         * Defaults to one minute, which is 60000 ms, when setIntervalMillis is never called; any
         * long, including zero or negative values, is accepted without checks.
         */
        private long intervalMillis = TimeUnit.MINUTES.toMillis(1);

        public Builder setIntervalMillis(long intervalMillis) {
            this.intervalMillis = intervalMillis;
            return this;
        }

        public FreshnessConfig build(){
            return new FreshnessConfig(
                this.intervalMillis
            );
        }
    }
}
