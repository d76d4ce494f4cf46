/*
 * Read-only view of one metric reading with its timing, sequencing and clock-sync data.
 */
package io.foxtrot.android.sdk.device.metrics;

public interface MetricSnapshot {

    MetricType getType();

    String getValue();

    Long getTimestamp();

    Long getSequence();

    Integer getInstallationNonce();

    Boolean wasClockSynced();
}
