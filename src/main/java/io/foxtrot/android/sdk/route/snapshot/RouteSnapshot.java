/*
 * Minimal snapshot identity: an id plus the id of the route it belongs to.
 */
package io.foxtrot.android.sdk.route.snapshot;

public interface RouteSnapshot {

    String getId();

    String getRouteId();

}
