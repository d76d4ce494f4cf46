/*
 * Converts an SDK OptimizedRoute into a plain object tree, delegating termini to Terminus.Parse,
 * waypoints to Waypoint.Parse and the planned start to CustomDate.Parse. Strings and flags are
 * copied as returned, so a null from the source replaces the empty-string default.
 */
package com.dorvovel.prod.FoxtrotSDK.FoxtrotSDKClasses;

import io.foxtrot.common.core.models.route.OptimizedRoute;
import io.foxtrot.common.core.models.route.OptimizedWaypoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Foxtrot SDK Route class.
 */

public class Route {
    public Terminus endingTerminus = new Terminus();
    public String route_id = "";
    public String name = "";
    public CustomDate plannedStartTime = new CustomDate();
    public String remainingRoutePolyLine = "";
    public Terminus startingTerminus = new Terminus();
    public boolean hasRouteStarted = false;
    public boolean isOptimizable = false;
    public List<Waypoint> waypoints = new ArrayList<Waypoint>();

    public static Route Parse(OptimizedRoute foxtrotObject) {
        Route ret = new Route();
        // Both termini are parsed without a null check here; Terminus.Parse handles only its own
        // nullable fields.
        ret.endingTerminus = Terminus.Parse(foxtrotObject.getEndingTerminus());
        ret.route_id = foxtrotObject.getId();
        ret.name = foxtrotObject.getName();
        // CustomDate.Parse shifts the time back three hours, so a planned start at 02:00 on the
        // 5th is stored as 23:00 on the 4th.
        ret.plannedStartTime = CustomDate.Parse(foxtrotObject.getPlannedStartTime());
        ret.remainingRoutePolyLine = foxtrotObject.getRemainingRoutePolyline();
        ret.startingTerminus = Terminus.Parse(foxtrotObject.getStartingTerminus());
        ret.hasRouteStarted = foxtrotObject.hasRouteStarted();
        ret.isOptimizable = foxtrotObject.isOptimizable();

        List<OptimizedWaypoint> waypoints = foxtrotObject.getWaypoints();
        // Waypoints are added in the source list's order.
        for (int i = 0; i < waypoints.size(); i++) {
            ret.waypoints.add(Waypoint.Parse(waypoints.get(i)));
        }

        return ret;
    }
}
