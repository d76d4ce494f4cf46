/*
 * Read-only view of one delivery in an optimized route: its id, product and quantity, plus its
 * attempts list and latest attempt, both of which may be null.
 */
package io.foxtrot.common.core.models.route;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface OptimizedDelivery {
    @Nullable
    List<OptimizedDeliveryAttempt> getDeliveryAttempts();

    @Nonnull
    String getId();

    @Nullable
    OptimizedDeliveryAttempt getLatestAttempt();

    @Nonnull
    String getProduct();

    @Nonnull
    Double getQuantity();
}
