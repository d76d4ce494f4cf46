/*
 * Managed component with separate calls for its own lifecycle and for starting or stopping metric
 * recording.
 */
package io.foxtrot.android.sdk.device.metrics;

import io.foxtrot.android.sdk.internal.ManagedComponent;

public interface MetricsRecorder extends ManagedComponent {
    void start();
    void stop();
    void startRecording();
    void stopRecording();
}
