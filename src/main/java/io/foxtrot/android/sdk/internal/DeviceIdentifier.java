/*
 * Gives callers the device's Android ID without needing a Context.
 */
package io.foxtrot.android.sdk.internal;

public interface DeviceIdentifier {
  String getAndroidId();
}
