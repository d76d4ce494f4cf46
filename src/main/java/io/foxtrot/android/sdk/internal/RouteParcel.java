/*
 * Holds one delivery parcel on a route together with its delivery attempts, plus the builder that
 * creates it. The constructor sorts the attempts by timestamp, oldest first, so
 * getOrderedAttempts, getDeliveryAttempts and getAttempts all return them in time order.
 * getLatestAttempt picks the newest valid attempt from that list. toBuilder copies the fields back
 * into a Builder, whose buildWithValidation checks the required values before constructing.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Collectors;

import io.foxtrot.common.core.models.route.DeliveryAttemptRecord;
import io.foxtrot.common.core.models.route.DeliveryWithAttempts;
import io.foxtrot.common.core.models.route.OptimizedDeliveryAttempt;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.ImmutableList;
import io.foxtrot.deps.google.guava.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RouteParcel implements DeliveryWithAttempts {

    private final String id;

    private final Long foxId;

    private final String product;

    private final Double quantity;

    /**
     * Always sorted by timestamp in ascending millisecond order, because the constructor sorts the
     * list it receives.
     */
    private final List<DeliveryAttempt2> attempts;

    private RouteParcel(Long foxId, String id, String product,
                        Double quantity,
                        List<DeliveryAttempt2> attempts) {
        this.id = id;
        this.foxId = foxId;
        this.product = product;
        this.quantity = quantity;
        // Sorting here keeps every getter in time order no matter how the builder collected the
        // attempts. For example, attempts at 300, 100 and 200 ms are stored as 100, 200, 300.
        this.attempts = Stream.of(attempts)
                .sortBy(RouteParcel::millisOf)
                .collect(Collectors.toList());
    }

    private static Long millisOf(DeliveryAttempt2 v) {
        return v.getTimestamp().getMillis();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The attempts are copied into a new ArrayList, and setAttempts copies them again, so changes
     * made through the returned builder do not touch this parcel's list.
     */
    @Nonnull
    public Builder toBuilder() {
        return RouteParcel.builder()
                .setId(id)
                .setFoxId(foxId)
                .setProduct(product)
                .setQuantity(quantity)
                .setAttempts(Lists.newArrayList(attempts));
    }

    @Override
    @Nonnull
    public String getId() {
        return id;
    }

    @Override
    @Nonnull
    public Long getFoxId() {
        return foxId;
    }

    @Override
    @Nonnull
    public String getProduct() {
        return product;
    }

    @Override
    @Nonnull
    public Double getQuantity() {
        return quantity;
    }

    /**
     * Drops invalid attempts, sorts the rest by timestamp and returns the last one. For example,
     * valid at 100, invalid at 200 and valid at 150 leaves 100 and 150, so the attempt at 150 is
     * returned. The result is null when there are no attempts or none of them is valid.
     */
    @Override
    @Nullable
    public DeliveryAttemptRecord getLatestAttempt() {
        if (attempts.size() > 0) {
            List<DeliveryAttempt2> sorted =
                    Stream.of(attempts)
                            .filter(DeliveryAttemptRecord::isValid)
                            .sortBy(RouteParcel::attemptMillis)
                            .collect(Collectors.toList());

            if (sorted.isEmpty()) {
                return null;
            }
            return sorted.get(sorted.size() - 1);
        } else {
            return null;
        }
    }

    private static Long attemptMillis(DeliveryAttempt2 v) {
        return v.getTimestamp().getMillis();
    }

    @Override
    @Nullable
    public List<OptimizedDeliveryAttempt> getDeliveryAttempts() {
        // Builds an immutable copy of the ordered attempts, so callers cannot change the stored
        // list through it.
        return ImmutableList.copyOf(getOrderedAttempts());
    }

    @Override
    @Nonnull
    public List<DeliveryAttemptRecord> getOrderedAttempts() {
        return ImmutableList.copyOf(attempts);
    }

    /**
     * Returns the stored list itself rather than a copy, unlike the two methods above.
     */
    @Nonnull
    public List<DeliveryAttempt2> getAttempts() {
        return attempts;
    }

    /**
     * Compares all five fields, including the attempt lists element by element, so equality also
     * depends on the order of the sorted attempts.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof RouteParcel)) {
            return false;
        }
        RouteParcel other = (RouteParcel) obj;
        return Objects.equal(id, other.id)
                && Objects.equal(foxId, other.foxId)
                && Objects.equal(product, other.product)
                && Objects.equal(quantity, other.quantity)
                && Objects.equal(attempts, other.attempts);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id, foxId, product, quantity, attempts);
    }

    public static class Builder {
        private String id;

        private Long foxId;

        private String product;

        private Double quantity;

        private List<DeliveryAttempt2> attempts;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setFoxId(Long foxId) {
            this.foxId = foxId;
            return this;
        }

        public Builder setProduct(String product) {
            this.product = product;
            return this;
        }

        public Builder setQuantity(Double quantity) {
            this.quantity = quantity;
            return this;
        }

        /**
         * Copies the given list, so the caller's list can change later without affecting this
         * builder.
         */
        public Builder setAttempts(List<DeliveryAttempt2> attempts) {
            this.attempts = Lists.newArrayList(attempts);
            return this;
        }

        /**
         * attempts starts as null, so setAttempts must be called before addAttempt or the add
         * throws NullPointerException.
         */
        public Builder addAttempt(DeliveryAttempt2 attempt) {
            this.attempts.add(attempt);
            return this;
        }

        public List<DeliveryAttempt2> getAttempts() {
            return attempts;
        }

        public RouteParcel build() {
            return buildWithValidation(false);
        }

        /**
         * Passing true skips only the foxId check. quantity, product, id and attempts are still
         * required, and a missing one throws NullPointerException from the first failing check.
         */
        public RouteParcel buildWithValidation(boolean skipRiderValidation) {
            if (!skipRiderValidation) {
                Preconditions.checkNotNull(foxId, "foxId cannot be null");
            }

            Preconditions.checkNotNull(quantity, "quantity cannot be null");
            Preconditions.checkNotNull(product, "product cannot be null");
            Preconditions.checkNotNull(id, "clientId cannot be null");
            Preconditions.checkNotNull(attempts, "attempts cannot be null");
            return new RouteParcel(foxId, id, product, quantity, attempts);
        }
    }
}
