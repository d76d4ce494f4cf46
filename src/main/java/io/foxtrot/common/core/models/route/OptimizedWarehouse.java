/*
 * Deprecated read-only view of a route endpoint: its name, address and location are required. The
 * ETA and the distance and time from the previous waypoint may be null, with the getters named in
 * metres and seconds.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.common.core.models.Location;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

@Deprecated
public interface OptimizedWarehouse {
    @Nonnull
    String getAddress();

    @Nullable
    Long getDistanceInMetersFromPreviousWaypoint();

    @Nullable
    DateTime getEta();

    @Nonnull
    Location getLocation();

    @Nonnull
    String getName();

    @Nullable
    Long getTimeInSecondsFromPreviousWaypoint();
}
