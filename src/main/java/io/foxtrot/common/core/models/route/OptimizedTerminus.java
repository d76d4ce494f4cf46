/*
 * Adds no members, so a terminus exposes exactly the warehouse data: name, address, location, ETA
 * and distance and time from the previous waypoint.
 */
package io.foxtrot.common.core.models.route;

public interface OptimizedTerminus extends OptimizedWarehouse {

}
