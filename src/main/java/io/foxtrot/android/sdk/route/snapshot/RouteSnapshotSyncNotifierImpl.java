package io.foxtrot.android.sdk.route.snapshot;

import io.foxtrot.android.sdk.internal.Logger;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.collect.Sets;

import java.util.Set;

/**
 * Notifies each registered listener of a finished snapshot upload by posting the callback to that
 * listener's own Handler. As a result, onUploadComplete runs on the handler's thread rather than
 * the caller's.
 */
public class RouteSnapshotSyncNotifierImpl implements RouteSnapshotSyncNotifier {

    private final Logger logger;

    /**
     * A concurrent set, so listeners can be added or removed while a notification iterates. The
     * listener class does not override equals, so a given instance is held at most once.
     */
    private final Set<RouteSnapshotSyncListener> listeners = Sets.newConcurrentHashSet();

    private RouteSnapshotSyncNotifierImpl(Logger logger) {
        this.logger = logger;
    }

    public static RouteSnapshotSyncNotifierImpl create(Logger logger){
        return new RouteSnapshotSyncNotifierImpl(logger);
    }

    @Override
    public void addListener(RouteSnapshotSyncListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(RouteSnapshotSyncListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void notifyUploadComplete(RouteSnapshot snapshot) {
        notifyAllListeners(snapshot);
    }

    private void notifyAllListeners(RouteSnapshot snapshot){
        Stream.of(listeners)
                .forEach(x -> notifyListener(snapshot, x));
    }

    private void notifyListener(RouteSnapshot snapshot, RouteSnapshotSyncListener listener) {
        // post returns false when the message cannot be queued, for example when the handler's
        // looper is quitting. That listener then misses this event, and only an error is logged.
        if (!listener.getHandler().post(() -> invokeOnUploadComplete(listener, snapshot))) {
            logger.error("Failed to post onUploadComplete() to Handler");
        }
    }

    private static void invokeOnUploadComplete(RouteSnapshotSyncListener listener, RouteSnapshot snapshot) {
        // Each listener receives a new id/routeId copy rather than the snapshot that was passed
        // in.
        listener.onUploadComplete(SimpleRouteSnapshot.fromSnapshot(snapshot));
    }

}
