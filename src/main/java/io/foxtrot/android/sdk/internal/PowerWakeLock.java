/*
 * Wraps one Android PowerManager wake lock behind the WakeLock interface and forwards acquire,
 * release, reference counting and held checks straight to it. The platform lock is created once in
 * the constructor from the given level flags and tag.
 */
package io.foxtrot.android.sdk.internal;

import android.os.PowerManager;

import java.util.concurrent.atomic.AtomicReference;

public class PowerWakeLock implements WakeLock {
  /**
   * Per instance, so releasing one PowerWakeLock never releases a lock created for another.
   */
  private final AtomicReference<android.os.PowerManager.WakeLock> wakeLockRef = new AtomicReference<>();

  private PowerWakeLock(PowerManager powerManager, int levelAndFlags, String tag) {
    // Created eagerly, so every later call finds a lock in the reference.
    wakeLockRef.set(powerManager.newWakeLock(levelAndFlags, tag));
  }

  public static PowerWakeLock create(PowerManager powerManager, int levelAndFlags, String tag) {
    return new PowerWakeLock(powerManager, levelAndFlags, tag);
  }

  @Override
  public void acquire() {
    wakeLockRef.get().acquire();
  }

  @Override
  public void setReferenceCounted(boolean value) {
    wakeLockRef.get().setReferenceCounted(value);
  }

  @Override
  public void release() {
    wakeLockRef.get().release();
  }

  @Override
  public boolean isHeld() {
    return wakeLockRef.get().isHeld();
  }
}
