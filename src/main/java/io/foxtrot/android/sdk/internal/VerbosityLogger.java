/*
 * Writes Android log messages under one fixed tag, but only those allowed by a verbosity threshold
 * fixed at construction. Each logging method compares the stored level with its own VerbosityLevel
 * value and, if it passes, sends the message with the calling thread's name and id put in front of
 * it.
 */
package io.foxtrot.android.sdk.internal;

import android.util.Log;

import io.foxtrot.android.sdk.logger.models.VerbosityLevel;

public class VerbosityLogger {
    private static final String TAG = "FoxtrotSDK";

    /**
     * A message is logged when this value is no greater than the method's level value. A smaller
     * value therefore lets through at least as many methods as a larger one.
     */
    private final int level;

    private VerbosityLogger(int level) {
        this.level = level;
    }

    /**
     * @param level See {@link VerbosityLevel} for valid verbosity level inputs.
     */
    public static VerbosityLogger forLevel(int level) {
        return new VerbosityLogger(level);
    }

    private static String formatMessage(String msg) {
        return StringUtils.format("%s - %s", threadTag(), msg);
    }

    /**
     * The name and id of the thread that logs the message, for example "[main:1]" for a thread
     * named main with id 1.
     */
    private static String threadTag() {
        return StringUtils.format("[%s:%d]", Thread.currentThread().getName(), Thread.currentThread().getId());
    }

    /**
     * Shares Log.v with verbose; the two differ only in the threshold they are checked against.
     */
    public void noise(final String msg) {
        if (level <= VerbosityLevel.NOISE.get()) {
            Log.v(TAG, VerbosityLogger.formatMessage(msg));
        }
    }

    public void verbose(final String msg) {
        if (level <= VerbosityLevel.VERBOSE.get()) {
            Log.v(TAG, VerbosityLogger.formatMessage(msg));
        }
    }

    public void info(final String msg) {
        if (level <= VerbosityLevel.INFO.get()) {
            Log.i(TAG, VerbosityLogger.formatMessage(msg));
        }
    }

    public void warn(final String msg) {
        if (level <= VerbosityLevel.WARN.get()) {
            Log.w(TAG, VerbosityLogger.formatMessage(msg));
        }
    }

    /**
     * Passing the throwable to Log.w adds its stack trace to the logged entry.
     */
    public void warnThrowable(final String errorMessage, final Throwable throwable) {
        if (level <= VerbosityLevel.WARN.get()) {
            Log.w(TAG, VerbosityLogger.formatMessage(errorMessage), throwable);
        }
    }

    public void error(final String errorMessage) {
        if (level <= VerbosityLevel.ERROR.get()) {
            Log.e(TAG, VerbosityLogger.formatMessage(errorMessage));
        }
    }

    public void errorThrowable(final String errorMessage, final Throwable throwable) {
        if (level <= VerbosityLevel.ERROR.get()) {
            Log.e(TAG, VerbosityLogger.formatMessage(errorMessage), throwable);
        }
    }
}
