/*
 * Single callback with no arguments and no result. ListeningExecutor.whenDone runs one after a
 * future settles.
 */
package io.foxtrot.android.sdk.internal;

public interface Action
{
    void apply();
}
