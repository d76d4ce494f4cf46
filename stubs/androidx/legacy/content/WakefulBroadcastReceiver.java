// Stand-in for androidx.legacy's WakefulBroadcastReceiver (served only from Google's repository):
// a BroadcastReceiver that can start a service while holding a partial wake lock, which the
// service releases with completeWakefulIntent once its work is done.
package androidx.legacy.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "androidx.legacy.content.wakeLockId";
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final Map<Integer, PowerManager.WakeLock> activeWakeLocks = new ConcurrentHashMap<>();

    /** Starts the service with a wake lock held until it calls completeWakefulIntent. */
    public static ComponentName startWakefulService(Context context, Intent intent) {
        int id = nextId.getAndIncrement();
        intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
        ComponentName started = context.startService(intent);
        if (started == null) {
            return null;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK, "wake:" + started.flattenToShortString());
        wakeLock.setReferenceCounted(false);
        // A service that never completes the intent still lets the device sleep after a minute.
        wakeLock.acquire(TimeUnit.MINUTES.toMillis(1));
        activeWakeLocks.put(id, wakeLock);
        return started;
    }

    /**
     * Releases the wake lock startWakefulService took for this intent. False when the intent was
     * not started that way, or its lock is already gone.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        PowerManager.WakeLock wakeLock = activeWakeLocks.remove(id);
        if (wakeLock == null) {
            return false;
        }
        wakeLock.release();
        return true;
    }
}
