/*
 * Names the pub/sub event types, each carrying the exact string that message handlers compare
 * against a message's event_type field.
 */
package io.foxtrot.android.sdk.internal;

import javax.annotation.Nonnull;

public enum EventType {
    ROUTE_CHANGED("ROUTE_CHANGED"),
    ROUTE_CHANGED_V2("ROUTE_CHANGED_V2"),
    ROUTE_ETA_CHANGED("ROUTE_ETA_CHANGED"),
    ROUTE_ETA_CHANGED_V2("ROUTE_ETA_CHANGED_V2"),
    ROUTE_FINISHED("ROUTE_FINISHED"),
    DRIVER_ASSIGNMENT_CHANGED("DRIVER_ASSIGNMENT_CHANGED"),
    DRIVER_LOCATION_CHANGED("DRIVER_LOCATION_CHANGED"),
    DRIVER_STATUS_CHANGED("DRIVER_STATUS_CHANGED"),
    DRIVER_DELIVERY_STATUS_CHANGED("DRIVER_DELIVERY_STATUS_CHANGED"),
    WAYPOINT_LOCATION_CHANGED("WAYPOINT_LOCATION_CHANGED"),
    SDK_DIAGNOSTIC_REQUEST("SDK_DIAGNOSTIC_REQUEST"),
    SDK_SETTINGS_CHANGED("SDK_SETTINGS_CHANGED"),
    ROUTE_DEACTIVATED("ROUTE_DEACTIVATED"),
    ROUTE_DELETED("ROUTE_DELETED"),
    DRIVER_ROUTE_UNASSIGNED("DRIVER_ROUTE_UNASSIGNED"),;

    /**
     * Each constant's value equals its own name, so getValue() and name() return the same text.
     */
    private final String value;

    EventType(String value){
        this.value = value;

    }

    /**
     * Handlers match incoming event_type text against this value with equals or set lookups, so
     * the spelling is case-sensitive.
     */
    @Nonnull
    public String getValue(){
        return value;
    }

}
