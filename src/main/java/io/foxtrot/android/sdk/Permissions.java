/*
 * Reports GRANTED or DENIED for a named permission, checked against the calling process's own pid
 * and uid.
 */
package io.foxtrot.android.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Tells whether this process holds a permission.
 */
public final class Permissions {

    public enum Status {
        GRANTED,
        DENIED
    }

    private Permissions() {
    }

    /**
     * Any result other than PERMISSION_GRANTED, including an unknown permission name, maps to
     * DENIED.
     */
    public static Status check(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED ? Status.GRANTED : Status.DENIED;
    }
}
