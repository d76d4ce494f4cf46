package io.foxtrot.android.sdk.route.snapshot;

/**
 * Delivers snapshot upload completion to a changing set of registered listeners.
 */
public interface RouteSnapshotSyncNotifier {

    void notifyUploadComplete(RouteSnapshot snapshot);

    void addListener(RouteSnapshotSyncListener listener);

    void removeListener(RouteSnapshotSyncListener listener);
}
