/*
 * Read-only view of one recorded attempt on a delivery, with a required id, status and timestamp.
 * The code, notes, quantity and visible route version are optional and may be null.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.common.core.models.route.version.OptimizedRouteVersion;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

public interface OptimizedDeliveryAttempt {
    @Nullable
    DeliveryCode getDeliveryCode();

    @Nonnull
    String getId();

    @Nullable
    String getNotes();

    @Nullable
    Double getQuantity();

    @Nonnull
    DeliveryStatus getStatus();

    @Nonnull
    DateTime getTimestamp();

    @Nullable
    OptimizedRouteVersion getVisibleRouteVersion();
}
