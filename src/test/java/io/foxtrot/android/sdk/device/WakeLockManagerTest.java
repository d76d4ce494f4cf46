/*
 * Checks that acquiring twice through WakeLockManager leaves the most recently created wake lock
 * held.
 */
package io.foxtrot.android.sdk.device;

import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import io.foxtrot.android.sdk.internal.PowerWakeLockFactoryImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class WakeLockManagerTest {

  @Test
  public void secondAcquireKeepsTheNewLockHeld() {
    WakeLockManager manager = WakeLockManager.create(
        PowerWakeLockFactoryImpl.fromContext(RuntimeEnvironment.getApplication()));

    manager.acquire();
    manager.acquire();

    // getLatestWakeLock returns the lock the shadow power manager created last. The assertion
    // therefore covers the second acquire's lock, not the first.
    PowerManager.WakeLock latest = ShadowPowerManager.getLatestWakeLock();
    assertTrue(latest.isHeld());
  }
}
