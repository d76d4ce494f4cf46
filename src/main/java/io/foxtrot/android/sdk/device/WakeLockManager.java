/*
 * Keeps at most one partial wake lock in an AtomicReference and replaces it on each acquire.
 * release frees the current lock but leaves it in the reference. The isHeld checks make extra
 * release calls do nothing.
 */
package io.foxtrot.android.sdk.device;

import android.os.PowerManager;

import io.foxtrot.android.sdk.internal.WakeLock;
import io.foxtrot.android.sdk.internal.WakeLockFactory;

import java.util.concurrent.atomic.AtomicReference;

public class WakeLockManager implements WakeLockController {

  private final WakeLockFactory powerManager;
  private final AtomicReference<WakeLock> heldWakeLock = new AtomicReference<>();

  private WakeLockManager(WakeLockFactory powerManager) {
    this.powerManager = powerManager;
  }

  public static WakeLockManager create(WakeLockFactory manager) {
    return new WakeLockManager(manager);
  }

  @Override
  public void acquire() {
    WakeLock wakeLock = powerManager.createWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake-tag");
    // Not reference-counted, so a single release frees the lock no matter how often acquire was
    // called on it.
    wakeLock.setReferenceCounted(false);
    wakeLock.acquire();
    // The new lock is acquired before the old one is released, so the CPU is never left without a
    // lock. getAndSet is atomic, so concurrent acquire calls each release only the lock they
    // displaced.
    WakeLock previousLock = heldWakeLock.getAndSet(wakeLock);
    if (previousLock != null && previousLock.isHeld()) {
      previousLock.release();
    }
  }

  @Override
  public void release() {
    WakeLock wakeLock = heldWakeLock.get();
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
  }
}
