package io.foxtrot.android.sdk.internal;

/**
 * Source of the current time in milliseconds, behind an interface.
 */
public interface Ticker
{
    long currentMillis();
}
