/*
 * Declares making a wake lock from level flags and a tag.
 */
package io.foxtrot.android.sdk.internal;

public interface WakeLockFactory {
  WakeLock createWakeLock(int levelAndFlags, String tag);
}
