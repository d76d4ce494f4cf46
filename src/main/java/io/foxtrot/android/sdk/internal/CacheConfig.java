/*
 * Holds two immutable integer settings for a cache, a maximum entry count and a check-and-clear
 * period. Callers can obtain it only through the nested Builder, because the constructor is
 * private. The builder starts from defaults, and each setter overwrites one value and returns the
 * builder for chaining. build() copies the current values into a new instance, and equals,
 * hashCode and toString all cover exactly these two fields.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;

public final class CacheConfig {
    private final int maxEntries;
    private final int checkAndClearOldEntriesPeriod;

    private CacheConfig(int maxEntries, int checkAndClearOldEntriesPeriod) {
        this.maxEntries = maxEntries;
        this.checkAndClearOldEntriesPeriod = checkAndClearOldEntriesPeriod;
    }

    public int getMaxEntries() { return maxEntries; }

    public int getCheckAndClearOldEntriesPeriod() { return checkAndClearOldEntriesPeriod; }

    public static Builder builder() { return new Builder(); }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof CacheConfig)) { return false; }

        CacheConfig that = (CacheConfig) o;

        return maxEntries == that.maxEntries
               && checkAndClearOldEntriesPeriod == that.checkAndClearOldEntriesPeriod;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(maxEntries, checkAndClearOldEntriesPeriod);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("maxEntries", maxEntries)
                          .add("checkAndClearOldEntriesPeriod", checkAndClearOldEntriesPeriod)
                          .toString();
    }

    public static class Builder {
        /**
         * Defaults apply when a setter is never called, so builder().build() yields 10000 and 250.
         * No range check is made anywhere, so zero or negative values pass through unchanged.
         */
        private int maxEntries = 10_000;
        private int checkAndClearOldEntriesPeriod = 250;

        private Builder() {}

        public Builder maxEntries(int maxEntries) {
            this.maxEntries = maxEntries;
            return this;
        }

        public Builder checkAndClearOldEntriesPeriod(int checkAndClearOldEntriesPeriod) {
            this.checkAndClearOldEntriesPeriod = checkAndClearOldEntriesPeriod;
            return this;
        }

        public CacheConfig build() { return new CacheConfig(maxEntries, checkAndClearOldEntriesPeriod); }
    }
}
