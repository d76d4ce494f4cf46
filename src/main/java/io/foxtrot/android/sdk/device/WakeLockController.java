/*
 * Contract for holding and letting go of a wake lock.
 */
package io.foxtrot.android.sdk.device;

public interface WakeLockController {

  void acquire();

  void release();
}
