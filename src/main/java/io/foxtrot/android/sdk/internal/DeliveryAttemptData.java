/*
 * Captures a delivery attempt as an immutable snapshot that implements OptimizedDeliveryAttempt,
 * so attempt values can be held apart from whatever object produced them. from() reads each getter
 * of the source once and stores the results through the private constructor. The getters return
 * those stored values, and equals, hashCode and toString work over the same seven fields.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.route.DeliveryCode;
import io.foxtrot.common.core.models.route.DeliveryStatus;
import io.foxtrot.common.core.models.route.OptimizedDeliveryAttempt;
import io.foxtrot.common.core.models.route.version.OptimizedRouteVersion;
import io.foxtrot.deps.google.guava.base.MoreObjects;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class DeliveryAttemptData implements OptimizedDeliveryAttempt {
    private final String id;
    private final DeliveryStatus status;
    private final DateTime timestamp;
    private final String notes;
    private final DeliveryCode deliveryCode;
    private final OptimizedRouteVersion routeVersion;
    private final Double quantity;

    private DeliveryAttemptData(String id,
                                DeliveryStatus status,
                                DateTime timestamp,
                                String notes,
                                DeliveryCode deliveryCode,
                                OptimizedRouteVersion routeVersion,
                                Double quantity) {
        this.id = id;
        this.status = status;
        this.timestamp = timestamp;
        this.notes = notes;
        this.deliveryCode = deliveryCode;
        this.routeVersion = routeVersion;
        this.quantity = quantity;
    }

    public static DeliveryAttemptData from(OptimizedDeliveryAttempt optimizedDeliveryAttempt) {
        // The route version is read from getVisibleRouteVersion, the same getter this class
        // answers from. Applying from() to a DeliveryAttemptData therefore gives an equal copy.
        return new DeliveryAttemptData(optimizedDeliveryAttempt.getId(),
                                       optimizedDeliveryAttempt.getStatus(),
                                       optimizedDeliveryAttempt.getTimestamp(),
                                       optimizedDeliveryAttempt.getNotes(),
                                       optimizedDeliveryAttempt.getDeliveryCode(),
                                       optimizedDeliveryAttempt.getVisibleRouteVersion(),
                                       optimizedDeliveryAttempt.getQuantity());
    }

    @Nonnull
    @Override
    public String getId() { return id; }

    @Nonnull
    @Override
    public DeliveryStatus getStatus() { return status; }

    @Nonnull
    @Override
    public DateTime getTimestamp() { return timestamp; }

    @Nullable
    @Override
    public String getNotes() { return notes; }

    @Nullable
    @Override
    public DeliveryCode getDeliveryCode() { return deliveryCode; }

    @Nullable
    @Override
    public OptimizedRouteVersion getVisibleRouteVersion() { return routeVersion; }

    @Nullable
    @Override
    public Double getQuantity() { return quantity; }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        // Uses getClass rather than instanceof, so an attempt from another
        // OptimizedDeliveryAttempt implementation with identical values is never equal to this
        // one. Convert it with from() first to compare.
        if (o == null || getClass() != o.getClass()) { return false; }
        DeliveryAttemptData that = (DeliveryAttemptData) o;
        // Status is compared by reference with ==, while the other fields go through
        // Objects.equals, which also treats two nulls as equal.
        return Objects.equals(id, that.id)
               && status == that.status
               && Objects.equals(timestamp, that.timestamp)
               && Objects.equals(notes, that.notes)
               && Objects.equals(deliveryCode, that.deliveryCode)
               && Objects.equals(routeVersion, that.routeVersion)
               && Objects.equals(quantity, that.quantity);
    }

    @Override
    public int hashCode() {
        // Lists routeVersion before deliveryCode, the reverse of equals, but both use the same
        // seven fields, so equal objects still hash alike.
        return Objects.hash(id, status, timestamp, notes, routeVersion, deliveryCode, quantity);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("id", id)
                          .add("status", status)
                          .add("timestamp", timestamp)
                          .add("notes", notes)
                          .add("deliveryCode", deliveryCode)
                          .add("routeVersion", routeVersion)
                          .add("quantity", quantity)
                          .toString();
    }
}
