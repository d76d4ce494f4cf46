// Stand-in for androidx.legacy's WakefulBroadcastReceiver (served only from Google's repository):
// the BroadcastReceiver base, and completeWakefulIntent, which a service calls once its work is
// done to release the wake lock of a wakeful start. Nothing here starts a service wakefully, so
// there is never such a lock.
package androidx.legacy.content;

import android.content.BroadcastReceiver;
import android.content.Intent;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    /** False: the intent was not started wakefully, so it holds no wake lock to release. */
    public static boolean completeWakefulIntent(Intent intent) {
        // Always false here; AndroidX's releases a wake lock the intent names.
        return false;
    }
}
