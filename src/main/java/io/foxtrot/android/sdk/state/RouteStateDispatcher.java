package io.foxtrot.android.sdk.state;

/**
 * Tracks the current route and tells listeners when it changes or when all routes finish.
 */
public interface RouteStateDispatcher {
    /**
     * Registers a RouteStateListener to receive callbacks via the event queue. RouteStateListeners
     * post events to the Handler specified and will be called on that thread with the latest
     * route information.
     */
    void registerListener(RouteStateListener listener);

    /**
     * unregister a subscriber
     */
    void unregisterListener(RouteStateListener listener);

    /**
     * Creates change notifications for any changes in the tracked routes and notifies interested
     * listeners of updates.
     */
    void refreshRoutes();

    /**
     * Notify interested parties that all routes have been finished.
     */
    void finishAllRoutes();

}
