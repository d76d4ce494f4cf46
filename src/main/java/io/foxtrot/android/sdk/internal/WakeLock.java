/*
 * Declares acquiring, releasing, reference counting and checking a wake lock.
 */
package io.foxtrot.android.sdk.internal;

public interface WakeLock {
  void acquire();

  void setReferenceCounted(boolean releaseTwiceToReleaseLock);

  void release();

  boolean isHeld();
}
