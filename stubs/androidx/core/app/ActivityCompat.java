// Stand-in for androidx.core's ActivityCompat (served only from Google's repository): the
// permission helpers, answered by the framework's own checks; checkSelfPermission is
// ContextCompat's, as in AndroidX.
package androidx.core.app;

import android.app.Activity;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Only the rationale helper here; AndroidX's also offers requestPermissions.
 */
public class ActivityCompat extends ContextCompat {

    /** Below API 23 there is no runtime request, so no rationale is ever due. */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }
}
