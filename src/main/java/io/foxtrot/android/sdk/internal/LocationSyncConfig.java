/*
 * Value holding the location upload settings: how often uploads run, how many stored readings one
 * pass requests, and which optional reading fields are sent. It is built through a Builder with
 * defaults and compared by value. LocationSyncUploader uses the interval for scheduling, the batch
 * size on each pass and the optional fields on every upload.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.LocationReading;
import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;

import java.util.EnumSet;

public final class LocationSyncConfig {
  private final long uploadIntervalMillis;
  private final int batchSize;
  private final EnumSet<LocationReading.ReadingField> optionalFields;

  private LocationSyncConfig(
      long uploadIntervalMillis, int batchSize, EnumSet<LocationReading.ReadingField> optionalFields) {
    this.uploadIntervalMillis = uploadIntervalMillis;
    this.batchSize = batchSize;
    // The EnumSet is kept and returned by reference, not copied, so whoever passes it in or reads
    // it shares the same mutable set.
    this.optionalFields = optionalFields;
  }

  /**
   * The defaults are a 30000 ms upload interval, batches of 100 and every ReadingField enabled.
   * Unlike LocationConfig.Builder, its constructor is public.
   */
  public static class Builder {
    private long uploadIntervalMillis = 30000L;
    private int batchSize = 100;
    private EnumSet<LocationReading.ReadingField> optionalFields =
        EnumSet.allOf(LocationReading.ReadingField.class);

    public Builder setUploadIntervalMillis(long uploadIntervalMillis) {
      this.uploadIntervalMillis = uploadIntervalMillis;
      return this;
    }

    public Builder setBatchSize(int batchSize) {
      this.batchSize = batchSize;
      return this;
    }

    public Builder setOptionalFields(EnumSet<LocationReading.ReadingField> fields) {
      this.optionalFields = fields;
      return this;
    }

    public LocationSyncConfig build() {
      return new LocationSyncConfig(uploadIntervalMillis, batchSize, optionalFields);
    }
  }

  public static Builder builder() {
    return new Builder();
  }

  public long getUploadIntervalMillis() {
    return uploadIntervalMillis;
  }

  public int getBatchSize() {
    return batchSize;
  }

  public EnumSet<LocationReading.ReadingField> getOptionalFields() { return optionalFields; }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof LocationSyncConfig)) {
      return false;
    }
    LocationSyncConfig other = (LocationSyncConfig) object;
    return Objects.equal(uploadIntervalMillis, other.uploadIntervalMillis)
        && Objects.equal(batchSize, other.batchSize)
        && Objects.equal(optionalFields, other.optionalFields);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(uploadIntervalMillis, batchSize, optionalFields);
  }

  @Override
  public String toString() {
    // The labels differ from the field names (locationUploadIntervalInMillis, locationBatchSize),
    // and this text appears in the uploader's update log.
    return MoreObjects.toStringHelper(this)
        .add("locationUploadIntervalInMillis", uploadIntervalMillis)
        .add("locationBatchSize", batchSize)
        .add("optionalFields", optionalFields)
        .toString();
  }
}
