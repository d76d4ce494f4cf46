/*
 * Read-only view of one SDK event, implemented by LocalSDKEvent with the same six fields.
 */
package io.foxtrot.android.sdk.events;

/**
 * A single event reported by the SDK.
 */
public interface SDKEvent {
  SDKEventType getSDKEventType();

  String getDetails();

  long getTimestamp();

  int getVersion();

  String getSdkVersion();

  long getSequence();
}
