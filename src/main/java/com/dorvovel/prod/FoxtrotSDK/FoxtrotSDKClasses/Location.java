/*
 * Copies latitude and longitude from an SDK Location into a plain object with double fields.
 */
package com.dorvovel.prod.FoxtrotSDK.FoxtrotSDKClasses;

/**
 * Foxtrot SDK Location class.
 */

public class Location {
    public double latitude = 0.0;
    public double longitude = 0.0;

    public static Location Parse(io.foxtrot.common.core.models.Location foxtrotObject) {
        Location ret = new Location();
        ret.latitude = foxtrotObject.getLatitude();
        ret.longitude = foxtrotObject.getLongitude();

        return ret;
    }
}
