/*
 * A DBFlow model holding a MetricSnapshot as database fields. copy takes the values from any
 * snapshot, and the getters give them back. The type is stored as the enum constant's name and
 * mapped back by MetricType.fromName.
 */
package io.foxtrot.android.sdk.device.metrics;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Objects;

public class DeviceMetric extends BaseModel implements MetricSnapshot {
  /**
   * copy does not set id, so a copied metric has a null id.
   */
  Long id;

  String name;
  String value;
  Long timestamp;
  Long sequence;
  Integer installationNonce;
  Boolean wasClockSynced;

  public static DeviceMetric copy(MetricSnapshot snapshot) {
    DeviceMetric metric = new DeviceMetric();
    // Stores the constant name, for example "BOOT_EVENT", not the lower-case wire name.
    metric.name = snapshot.getType().name();
    metric.value = snapshot.getValue();
    metric.timestamp = snapshot.getTimestamp();
    metric.sequence = snapshot.getSequence();
    metric.installationNonce = snapshot.getInstallationNonce();
    metric.wasClockSynced = snapshot.wasClockSynced();
    return metric;
  }

  public Long getId() {
    return id;
  }

  @Override
  public MetricType getType() {
    // fromName upper-cases the stored name, so "BOOT_EVENT" maps back to BOOT_EVENT; a null or
    // unknown name gives UNKNOWN.
    return MetricType.fromName(name);
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public Long getTimestamp() {
    return timestamp;
  }

  @Override
  public Long getSequence() {
    return sequence;
  }

  @Override
  public Integer getInstallationNonce() {
    return installationNonce;
  }

  @Override
  public Boolean wasClockSynced() {
    return wasClockSynced;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DeviceMetric that = (DeviceMetric) o;
    // Equality includes id, so two metrics with the same values but different ids are not equal.
    return Objects.equals(id, that.id)
        && Objects.equals(name, that.name)
        && Objects.equals(value, that.value)
        && Objects.equals(timestamp, that.timestamp)
        && Objects.equals(sequence, that.sequence)
        && Objects.equals(installationNonce, that.installationNonce)
        && Objects.equals(wasClockSynced, that.wasClockSynced);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, name, value, timestamp, sequence, installationNonce, wasClockSynced);
  }
}
