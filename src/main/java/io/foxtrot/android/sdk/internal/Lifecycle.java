/*
 * Start, stop and one-off run operations. DiagnosticsController gets start and stop from
 * PeriodicWorker.
 */
package io.foxtrot.android.sdk.internal;

public interface Lifecycle {
    void start();

    void runOnce();

    void stop();
}
