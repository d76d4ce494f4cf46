/*
 * Copies an SDK OptimizedTerminus into a plain object, converting its ETA and location to the
 * local types. Nullable numeric fields are checked first, so a missing value stays 0.
 */
package com.dorvovel.prod.FoxtrotSDK.FoxtrotSDKClasses;

import io.foxtrot.common.core.models.route.OptimizedTerminus;

/**
 * Foxtrot SDK Terminus Class.
 */

public class Terminus {
    public String address = "";
    public long distanceInMetersFromPreviousWaypoint = 0;
    public CustomDate eta = new CustomDate();
    public Location location = new Location();
    public String name = "";
    public long timeInSecondsFromPreviousWaypoint = 0;

    public static Terminus Parse(OptimizedTerminus foxtrotObject) {
        Terminus ret = new Terminus();
        ret.address = foxtrotObject.getAddress();
        // Because a null distance leaves the default 0, a stored 0 can mean either missing or zero
        // distance; the same holds for the time field below.
        if (foxtrotObject.getDistanceInMetersFromPreviousWaypoint() != null) {
            ret.distanceInMetersFromPreviousWaypoint = foxtrotObject.getDistanceInMetersFromPreviousWaypoint().longValue();
        }
        // A null ETA keeps the default CustomDate, whose fields are all zero.
        if (foxtrotObject.getEta() != null) {
            ret.eta = CustomDate.Parse(foxtrotObject.getEta());
        }
        ret.location = Location.Parse(foxtrotObject.getLocation());
        ret.name = foxtrotObject.getName();
        if (foxtrotObject.getTimeInSecondsFromPreviousWaypoint() != null) {
            ret.timeInSecondsFromPreviousWaypoint = foxtrotObject.getTimeInSecondsFromPreviousWaypoint().longValue();
        }

        return ret;
    }
}
