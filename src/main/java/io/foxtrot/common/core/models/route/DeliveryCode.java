/*
 * Holds a reason code and its message as a final, value-compared pair. The Builder gathers them,
 * and build() rejects either one missing. equals and hashCode use both, so the same code with a
 * different message is a different DeliveryCode.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Reason code of a failed or postponed attempt, with its message. Both are written to the server
 * as {"code", "message"} and must be non-null.
 */
public final class DeliveryCode {

    @Nonnull
    private final String code;
    @Nonnull
    private final String message;

    private DeliveryCode(@Nonnull final String code, @Nonnull final String message) {
        this.code = code;
        this.message = message;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Nonnull
    public String getCode() {
        return this.code;
    }

    @Nonnull
    public String getMessage() {
        return this.message;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeliveryCode)) {
            return false;
        }
        // The instanceof test, together with the final class, means only another DeliveryCode can
        // be equal, and equality stays symmetric.
        DeliveryCode that = (DeliveryCode) o;
        return Objects.equal(this.code, that.code) && Objects.equal(this.message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.code, this.message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("code", this.code)
                .add("message", this.message)
                .toString();
    }

    public static final class Builder {
        private String code;
        private String message;

        private Builder() {
        }

        /**
         * The setters take null without error, so a wrong call shows up later as a
         * NullPointerException from build() that names code or message.
         */
        public Builder setCode(@Nonnull final String code) {
            this.code = code;
            return this;
        }

        public Builder setMessage(@Nonnull final String message) {
            this.message = message;
            return this;
        }

        public DeliveryCode build() {
            Preconditions.checkNotNull(this.code, "code cannot be null");
            Preconditions.checkNotNull(this.message, "message cannot be null");
            return new DeliveryCode(this.code, this.message);
        }
    }
}
