/*
 * Copies a delivery, with its product, quantity and attempts, into a value object that implements
 * OptimizedDelivery. from() converts every attempt through DeliveryAttemptData.from, so the stored
 * list holds only snapshot attempts. getLatestAttempt picks the newest of them by timestamp, and
 * equals and hashCode cover all four fields, the list included.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.route.OptimizedDelivery;
import io.foxtrot.common.core.models.route.OptimizedDeliveryAttempt;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.primitives.Longs;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class OptimizedDeliveryData implements OptimizedDelivery {
    private final String id;
    private final String product;
    private final Double quantity;
    private final List<? extends OptimizedDeliveryAttempt> deliveryAttempts;

    private OptimizedDeliveryData(String id,
                                  String product,
                                  Double quantity,
                                  List<DeliveryAttemptData> deliveryAttempts) {
        this.id = id;
        this.product = product;
        this.quantity = quantity;
        this.deliveryAttempts = deliveryAttempts;
    }

    public static OptimizedDeliveryData from(OptimizedDelivery optimizedDelivery) {
        // A null attempt list is replaced by an empty one before mapping. Instances built through
        // from() therefore always hold a non-null list, and getDeliveryAttempts returns non-null
        // for them despite @Nullable.
        List<? extends OptimizedDeliveryAttempt> deliveryAttemptDatas
                = optimizedDelivery.getDeliveryAttempts() != null
                  ? optimizedDelivery.getDeliveryAttempts()
                  : Collections.<OptimizedDeliveryAttempt>emptyList();

        return new OptimizedDeliveryData(optimizedDelivery.getId(),
                                         optimizedDelivery.getProduct(),
                                         optimizedDelivery.getQuantity(),
                                         Stream.of(deliveryAttemptDatas)
                                               .map(DeliveryAttemptData::from)
                                               .collect(ListCollector.toImmutableList()));
    }

    @Nonnull
    @Override
    public String getId() { return id; }

    @Nonnull
    @Override
    public String getProduct() { return product; }

    @Nonnull
    @Override
    public Double getQuantity() { return quantity; }

    @Nullable
    @Override
    public List<OptimizedDeliveryAttempt> getDeliveryAttempts() {
        // Unchecked cast from the wildcard list type; the stored list itself is returned, not a
        // copy.
        return (List<OptimizedDeliveryAttempt>) deliveryAttempts;
    }

    @Nullable
    @Override
    public OptimizedDeliveryAttempt getLatestAttempt() {
        // Compares epoch milliseconds, so of attempts at 1000 ms and 2500 ms the one at 2500 is
        // returned. An empty list yields null.
        return Stream.of(deliveryAttempts).max((attemptOne, attemptTwo) -> compareTimestamps(attemptOne, attemptTwo))
                     .orElse(null);
    }

    private static int compareTimestamps(OptimizedDeliveryAttempt attemptOne,
                                         OptimizedDeliveryAttempt attemptTwo) {
        // Longs.compare orders the raw millisecond values directly, so no subtraction is needed
        // that could overflow when narrowed to an int.
        return Longs.compare(attemptOne.getTimestamp()
                                       .getMillis(), attemptTwo.getTimestamp().getMillis());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        OptimizedDeliveryData that = (OptimizedDeliveryData) o;
        return Objects.equals(id, that.id)
               && Objects.equals(product, that.product)
               && Objects.equals(quantity, that.quantity)
               && Objects.equals(deliveryAttempts, that.deliveryAttempts);
    }

    @Override
    public int hashCode() { return Objects.hash(id, product, quantity, deliveryAttempts); }
}
