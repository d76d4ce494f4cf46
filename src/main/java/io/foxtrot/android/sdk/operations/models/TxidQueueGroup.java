/*
 * Immutable pair of a txid string and a queue group name, created through a Builder that requires
 * both. Equality and hashing use both strings, so a pair works as a map key or set element that
 * matches on the two values together.
 */
package io.foxtrot.android.sdk.operations.models;

import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;

public final class TxidQueueGroup {
    private final String txid;
    private final String queueGroup;

    private TxidQueueGroup(String txid, String queueGroup) {
        this.txid = txid;
        this.queueGroup = queueGroup;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getTxid() {
        return txid;
    }

    public String getQueueGroup() {
        return queueGroup;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TxidQueueGroup)) {
            return false;
        }
        TxidQueueGroup that = (TxidQueueGroup) o;
        return Objects.equal(txid, that.txid) && Objects.equal(queueGroup, that.queueGroup);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(txid, queueGroup);
    }

    /**
     * Setters overwrite freely and return the same builder for chaining; no value is validated
     * before build.
     */
    public static class Builder {
        private String txid;
        private String queueGroup;

        private Builder() {}

        public Builder setTxid(String txid) {
            this.txid = txid;
            return this;
        }

        public Builder setQueueGroup(String queueGroup) {
            this.queueGroup = queueGroup;
            return this;
        }

        /**
         * txid is checked first, so when both are missing the error names txid.
         */
        public TxidQueueGroup build() {
            Preconditions.checkNotNull(txid, "txid cannot be null");
            Preconditions.checkNotNull(queueGroup, "queueGroup cannot be null");
            return new TxidQueueGroup(txid, queueGroup);
        }
    }
}
