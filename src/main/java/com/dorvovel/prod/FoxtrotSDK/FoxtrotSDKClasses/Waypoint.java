/*
 * Converts an SDK OptimizedWaypoint into a plain object, including its deliveries and time
 * windows, each through its own Parse method. Numeric fields, the ETA and the location are
 * null-checked and keep their zero or blank defaults when absent. String fields are copied as
 * returned, so a null from the source replaces the empty-string default. Waypoint.Parse is called
 * by Route.Parse for every waypoint of a route.
 */
package com.dorvovel.prod.FoxtrotSDK.FoxtrotSDKClasses;

import io.foxtrot.common.core.models.route.OptimizedDelivery;
import io.foxtrot.common.core.models.route.OptimizedTimeWindow;
import io.foxtrot.common.core.models.route.OptimizedWaypoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Foxtrot SDK Waypoint Class.
 */

public class Waypoint {
    public String address = "";
    public String contactEmail = "";
    public String contactName = "";
    public String contactPhone = "";
    public String customerId = "";
    public long distanceInMetersFromPreviousWaypoint = 0;
    public CustomDate eta = new CustomDate();
    public String id = "";
    public Location location = new Location();
    public String name = "";
    public long serviceTimeInSeconds = 0;
    public long timeInSecondsFromPreviousWaypoint = 0;
    public long waitingTimeInSeconds = 0;

    public List<Delivery> deliveries = new ArrayList<Delivery>();
    public List<TimeWindow> timeWindows = new ArrayList<TimeWindow>();

    public static Waypoint Parse(OptimizedWaypoint foxtrotObject) {
        Waypoint ret = new Waypoint();

        ret.address = foxtrotObject.getAddress();
        ret.contactEmail = foxtrotObject.getContactEmail();
        ret.contactName = foxtrotObject.getContactName();
        ret.contactPhone = foxtrotObject.getContactPhone();
        ret.customerId = foxtrotObject.getCustomerId();
        // Each nullable numeric wrapper is converted with longValue only when present; a missing
        // value leaves 0 in place.
        if (foxtrotObject.getDistanceInMetersFromPreviousWaypoint() != null) {
            ret.distanceInMetersFromPreviousWaypoint = foxtrotObject.getDistanceInMetersFromPreviousWaypoint().longValue();
        }
        // A present ETA is shifted back three hours by CustomDate.Parse; e.g. 15:20 becomes 12:20.
        if (foxtrotObject.getEta() != null) {
            ret.eta = CustomDate.Parse(foxtrotObject.getEta());
        }
        ret.id = foxtrotObject.getId();
        // A null location keeps the default Location at latitude 0.0, longitude 0.0.
        if (foxtrotObject.getLocation() != null) {
            ret.location = Location.Parse(foxtrotObject.getLocation());
        }
        ret.name = foxtrotObject.getName();
        if (foxtrotObject.getServiceTimeInSeconds() != null) {
            ret.serviceTimeInSeconds = foxtrotObject.getServiceTimeInSeconds().longValue();
        }
        if (foxtrotObject.getTimeInSecondsFromPreviousWaypoint() != null) {
            ret.timeInSecondsFromPreviousWaypoint = foxtrotObject.getTimeInSecondsFromPreviousWaypoint().longValue();
        }
        if (foxtrotObject.getWaitingTimeInSeconds() != null) {
            ret.waitingTimeInSeconds = foxtrotObject.getWaitingTimeInSeconds().longValue();
        }

        // Deliveries are converted one by one, in the source list's order, with Delivery.Parse.
        for (OptimizedDelivery delivery : foxtrotObject.getDeliveries()) {
            ret.deliveries.add(Delivery.Parse(delivery));
        }

        // Time windows are converted one by one, in the source list's order, with
        // TimeWindow.Parse.
        for (OptimizedTimeWindow timew : foxtrotObject.getTimeWindows()) {
            ret.timeWindows.add(TimeWindow.Parse(timew));
        }

        return ret;

    }
}
