/*
 * Ordered levels whose int values rise with severity, so an "at least X" filter compares the
 * stored value against X.get() with >=.
 */
package io.foxtrot.android.sdk.logger.models;

import io.foxtrot.deps.annimon.stream.Optional;

/**
 * Log levels, from the most talkative to the most severe. The int value is what is stored, what
 * the server sends as min_log_verbosity and what R.integer.fxt_sdk_logcat_verbosity holds.
 */
public enum VerbosityLevel {
    NOISE(0),
    VERBOSE(1),
    INFO(2),
    WARN(3),
    ERROR(4);

    private final int value;

    VerbosityLevel(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    /**
     * Empty for a value that names no level.
     */
    public static Optional<VerbosityLevel> getFromInt(int value) {
        // Linear search over the constants, e.g. 3 gives WARN while 7 or -1 give empty.
        for (VerbosityLevel level : values()) {
            if (level.value == value) {
                return Optional.of(level);
            }
        }
        return Optional.empty();
    }
}
