/*
 * Checks that DeviceInfoCollector builds a snapshot from three inputs: an injected installation
 * nonce, the sticky battery broadcast and the running API level.
 */
package io.foxtrot.android.sdk.device;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import io.foxtrot.android.sdk.internal.DeviceInfo;
import io.foxtrot.android.sdk.internal.SystemLocationModeSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoCollectorTest {

  @Test
  public void snapshotCarriesNonceAndBatteryCharge() {
    Context context = RuntimeEnvironment.getApplication();
    // The broadcast is sticky, so it is still there when the collector reads it later. It reports
    // level 45 on a scale of 50, which the assertion expects as 90 percent (45 * 100 / 50).
    context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));

    // The lambda always supplies nonce 7, so the first assertion only checks that the collector
    // passes the value through unchanged.
    DeviceInfo info = DeviceInfoCollector.create(context, () -> 7,
        SystemLocationModeSource.create(context)).getDeviceInfo();

    assertEquals(7, info.getInstallationNonce());
    assertEquals(90, info.getExtra().get().get("batteryPercentage").getAsInt());
    assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), info.getApiLevel());
  }
}
