/*
 * Read-only view of one stop on an optimized route. It gives the customer and contact details, the
 * deliveries made there, the optional location and address, the ETA and travel from the previous
 * waypoint. It also gives service and waiting times in seconds, and time limits both as deprecated
 * operating hours and as time windows.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.common.core.models.Location;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

public interface OptimizedWaypoint {
    @Nullable
    String getAddress();

    /**
     * These three contact getters carry no nullability annotation, unlike the rest of the
     * interface.
     */
    String getContactEmail();

    String getContactName();

    String getContactPhone();

    @Nonnull
    String getCustomerId();

    @Nonnull
    Collection<OptimizedDelivery> getDeliveries();

    @Nullable
    Long getDistanceInMetersFromPreviousWaypoint();

    @Nullable
    DateTime getEta();

    @Nonnull
    String getId();

    @Nullable
    Location getLocation();

    @Nonnull
    String getName();

    /**
     * Both this deprecated collection and getTimeWindows are non-null, so callers can iterate
     * either without a null check.
     */
    @Deprecated
    @Nonnull
    Collection<OptimizedOperatingHours> getOperatingHours();

    @Nullable
    Long getServiceTimeInSeconds();

    @Nullable
    Long getTimeInSecondsFromPreviousWaypoint();

    @Nonnull
    Collection<OptimizedTimeWindow> getTimeWindows();

    @Nullable
    Long getWaitingTimeInSeconds();
}
