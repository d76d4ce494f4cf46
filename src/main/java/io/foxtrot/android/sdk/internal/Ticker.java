package io.foxtrot.android.sdk.internal;

/**
 * Source of the elapsed time in nanoseconds, behind an interface.
 */
public interface Ticker
{
    long elapsedNanos();
}
