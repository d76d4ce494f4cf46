/*
 * Supplies a DeviceInfo snapshot; DeviceInfoCollector is one implementation.
 */
package io.foxtrot.android.sdk.device;

import io.foxtrot.android.sdk.internal.DeviceInfo;

public interface DeviceInfoProvider {
  DeviceInfo getDeviceInfo();
}
