/*
 * Runs each queued intent while holding its own partial wake lock, and releases the lock a
 * WakefulBroadcastReceiver may hold for that intent.
 */
package io.foxtrot.android.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.os.PowerManager;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * A util to do work and ensure we end up staying awake while doing it.
 */
public abstract class WokeIntentService extends IntentService {
  public WokeIntentService(String name) {
    super(name);
  }

  protected abstract String getWakeLockTag();

  protected abstract void processIntent(Intent intent);

  @Override
  protected final void onHandleIntent(Intent intent) {
    PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getWakeLockTag());
    try {
      wakeLock.acquire();

      // This service's lock is already held here, so the device stays awake while the receiver's
      // lock is released.
      if (intent != null) {
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
      }

      processIntent(intent);

    } finally {
      // In finally, so the lock is freed even if processIntent throws.
      wakeLock.release();
    }
  }
}
