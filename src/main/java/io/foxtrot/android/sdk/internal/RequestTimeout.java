/*
 * Immutable holder of one request timeout in milliseconds, built through Builder and compared by
 * value. BaseApiClient reads it for every send that doesn't pass an explicit time.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;

public final class RequestTimeout {

    private final long timeoutMillis;

    private RequestTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public static RequestTimeout.Builder builder() {
        return new RequestTimeout.Builder();
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RequestTimeout)) {
            return false;
        }
        RequestTimeout other = ((RequestTimeout) obj);
        return Objects.equal(timeoutMillis, other.timeoutMillis);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(timeoutMillis);
    }

    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(this)
                .add("timeoutMillis", timeoutMillis)
                .toString();
    }

    public static class Builder {

        /**
         * Default of 120000 ms, two minutes, used when setTimeoutMillis is never called.
         */
        private long timeoutMillis = 120000L;

        /**
         * Takes a boxed Long; passing null throws NullPointerException when it is unboxed into the
         * field.
         */
        public RequestTimeout.Builder setTimeoutMillis(Long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public RequestTimeout build() {
            return new RequestTimeout(this.timeoutMillis);
        }
    }
}
