package io.foxtrot.android.sdk.route.snapshot;

import android.os.Handler;

/**
 * Subclasses supply the Handler that upload callbacks are posted to.
 */
public abstract class RouteSnapshotSyncListener {

    /**
     * Called when a route snapshot has been uploaded.
     *
     * @param snapshot The snapshot that was just uploaded
     */
    public void onUploadComplete(RouteSnapshot snapshot) {
    }

    /**
     * onUploadComplete is posted to this Handler, so it runs on the Handler's thread.
     */
    public abstract Handler getHandler();
}
