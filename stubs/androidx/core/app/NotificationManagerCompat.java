// Stand-in for androidx.core's NotificationManagerCompat (served only from Google's repository):
// whether the user lets this app post notifications, from the framework's NotificationManager.
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public final class NotificationManagerCompat {
    private final NotificationManager notificationManager;

    private NotificationManagerCompat(Context context) {
        this.notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    /** Before API 24 the framework has no such switch to read, so notifications count as on. */
    public boolean areNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return notificationManager.areNotificationsEnabled();
        }
        // True for every level below 24 here; AndroidX's asks AppOpsManager on API 19 to 23.
        return true;
    }
}
