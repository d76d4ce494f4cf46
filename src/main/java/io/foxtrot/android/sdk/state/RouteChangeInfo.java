/*
 * Flags sent with a route change notification, each holding a string equal to its name. The
 * dispatcher picks at most one of NEW_ROUTE, WAYPOINT_SEQUENCE_CHANGED and ROUTE_ETAS_CHANGED, and
 * adds LISTENER_REGISTERED when notifying a newly registered listener.
 */
package io.foxtrot.android.sdk.state;

import javax.annotation.Nonnull;

public enum RouteChangeInfo {
    NEW_ROUTE("NEW_ROUTE"),
    LISTENER_REGISTERED("LISTENER_REGISTERED"),
    WAYPOINT_SEQUENCE_CHANGED("WAYPOINT_SEQUENCE_CHANGED"),
    ROUTE_ETAS_CHANGED("ROUTE_ETAS_CHANGED");

    private final String changeInfo;

    RouteChangeInfo(String changeInfo) {
        this.changeInfo = changeInfo;
    }

    @Nonnull
    public String getChangeInfo() { return changeInfo; }
}
