/*
 * Immutable value holding one SDK event, built by the create factory or rebuilt from a Parcel. The
 * parcel constructor must read fields in the same order that writeToParcel writes them: type,
 * details, timestamp, version, SDK version, sequence.
 */
package io.foxtrot.android.sdk.events;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalSDKEvent implements SDKEvent, Parcelable {
  private final SDKEventType sdkEventType;
  private final String details;
  private final long timestamp;
  private final int version;
  private final String sdkVersion;
  private final long sequence;

  private LocalSDKEvent(SDKEventType sdkEventType,
                        String details,
                        long timestamp,
                        int version,
                        String sdkVersion,
                        long sequence) {
    this.sdkEventType = sdkEventType;
    // Null details are stored as an empty string, so getDetails never returns null for objects
    // built through create.
    this.details = details == null ? "" : details;
    this.timestamp = timestamp;
    this.version = version;
    this.sdkVersion = sdkVersion;
    this.sequence = sequence;
  }

  public static LocalSDKEvent create(final SDKEventType sdkEventType,
                                     final String details,
                                     final long timestamp,
                                     final int version,
                                     final String sdkVersion,
                                     final long sequence) {
    return new LocalSDKEvent(sdkEventType, details, timestamp, version, sdkVersion, sequence);
  }

  @Override
  public SDKEventType getSDKEventType() {
    return sdkEventType;
  }

  @Override
  public String getDetails() {
    return details;
  }

  @Override
  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public int getVersion() {
    return version;
  }

  @Override
  public String getSdkVersion() {
    return sdkVersion;
  }

  @Override
  public long getSequence() {
    return sequence;
  }

  protected LocalSDKEvent(Parcel in) {
    // The type travels as its string form from getType and is restored with
    // SDKEventType.fromString.
    sdkEventType = SDKEventType.fromString(in.readString());
    details = in.readString();
    timestamp = in.readLong();
    version = in.readInt();
    sdkVersion = in.readString();
    sequence = in.readLong();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Reordering any of these writes without the same change in the Parcel constructor would shift
    // every later field.
    dest.writeString(sdkEventType.getType());
    dest.writeString(details);
    dest.writeLong(timestamp);
    dest.writeInt(version);
    dest.writeString(sdkVersion);
    dest.writeLong(sequence);
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no special content flags are reported.
    return 0;
  }

  /**
   * Required by Parcelable so the system can recreate single instances and arrays of them from a
   * parcel.
   */
  public static final Creator<LocalSDKEvent> CREATOR = new Creator<LocalSDKEvent>() {
    @Override
    public LocalSDKEvent createFromParcel(Parcel in) {
      return new LocalSDKEvent(in);
    }

    @Override
    public LocalSDKEvent[] newArray(int size) {
      return new LocalSDKEvent[size];
    }
  };

  @SuppressWarnings("checkstyle:needbraces")
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The getClass comparison means a subclass instance never equals a LocalSDKEvent.
    if (o == null || getClass() != o.getClass()) return false;

    LocalSDKEvent that = (LocalSDKEvent) o;

    if (timestamp != that.timestamp) return false;
    if (version != that.version) return false;
    if (sdkEventType != that.sdkEventType) return false;
    // Details and sdkVersion are compared null-safely; two events are equal only when all six
    // fields match.
    if (details != null ? !details.equals(that.details) : that.details != null) return false;
    if (sequence != that.sequence) return false;
    return sdkVersion != null ? sdkVersion.equals(that.sdkVersion) : that.sdkVersion == null;
  }
}
