/*
 * Represents a product and its quantity as an immutable value that can only be created through the
 * nested Builder. The setters just store values, and build checks them before calling the private
 * constructor.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;

import javax.annotation.Nonnull;

public final class Delivery {

    @Nonnull
    private final String product;
    @Nonnull
    private final Double quantity;

    private Delivery(@Nonnull final String product, @Nonnull final Double quantity) {
        this.product = product;
        this.quantity = quantity;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Nonnull
    public String getProduct() {
        return this.product;
    }

    @Nonnull
    public Double getQuantity() {
        return this.quantity;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Delivery)) {
            return false;
        }
        Delivery delivery = (Delivery) o;
        return Objects.equal(this.product, delivery.product) &&
                Objects.equal(this.quantity, delivery.quantity);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.product, this.quantity);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("product", this.product)
                .add("quantity", this.quantity)
                .toString();
    }

    /**
     * Mutable and reusable. Each build call creates a new Delivery from the values set so far, and
     * later setter calls do not change Deliveries already built.
     */
    public static final class Builder {
        private String product;
        private Double quantity;

        /**
         * Does no validation; a null or overlong product is only rejected when build runs.
         */
        public Builder setProduct(@Nonnull final String product) {
            this.product = product;
            return this;
        }

        public Builder setQuantity(@Nonnull final Double quantity) {
            this.quantity = quantity;
            return this;
        }

        public Delivery build() {
            // The checks run in order, so a missing product fails with NullPointerException before
            // the length test could dereference it. A 201-character product name then fails with
            // IllegalArgumentException, while exactly 200 characters pass.
            Preconditions.checkNotNull(this.product, "product cannot be null");
            Preconditions.checkArgument(this.product.length() <= 200, "product name cannot contain more than 200 characters");
            Preconditions.checkNotNull(this.quantity, "quantity cannot be null");
            return new Delivery(this.product, this.quantity);
        }
    }
}
