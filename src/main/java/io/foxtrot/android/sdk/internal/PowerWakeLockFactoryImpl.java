/*
 * Makes PowerWakeLock instances from a PowerManager fetched once from a Context; createWakeLock
 * returns the interface type, while createLock returns the concrete class.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.os.PowerManager;

public class PowerWakeLockFactoryImpl implements WakeLockFactory {
  private final PowerManager powerManager;

  private PowerWakeLockFactoryImpl(PowerManager powerManager) {
    this.powerManager = powerManager;
  }

  @Override
  public WakeLock createWakeLock(int levelAndFlags, String tag) {
    return createLock(levelAndFlags, tag);
  }

  public static PowerWakeLockFactoryImpl fromContext(Context context) {
    // The cast relies on POWER_SERVICE returning a PowerManager, as the platform does for this
    // name.
    final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    return new PowerWakeLockFactoryImpl(powerManager);
  }

  public PowerWakeLock createLock(int levelAndFlags, String tag) {
    return PowerWakeLock.create(powerManager, levelAndFlags, tag);
  }
}
