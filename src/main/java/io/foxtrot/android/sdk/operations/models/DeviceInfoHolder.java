/*
 * Immutable wrapper around a single DeviceInfo, built through a Builder that refuses a missing
 * value; equality and hashing delegate to the wrapped object's own equals and hashCode.
 */
package io.foxtrot.android.sdk.operations.models;

import io.foxtrot.android.sdk.internal.DeviceInfo;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;

public final class DeviceInfoHolder {
    private final DeviceInfo deviceInfo;

    private DeviceInfoHolder(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public static Builder builder() {
        return new Builder();
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceInfoHolder)) {
            return false;
        }
        DeviceInfoHolder that = (DeviceInfoHolder) o;
        return Objects.equal(deviceInfo, that.deviceInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(deviceInfo);
    }

    public static class Builder {
        private DeviceInfo deviceInfo;

        private Builder() {}

        /**
         * May be called repeatedly and the last value set wins; nothing is checked until build.
         */
        public Builder setDeviceInfo(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        /**
         * Throws NullPointerException with this message when setDeviceInfo was never called or was
         * given null.
         */
        public DeviceInfoHolder build() {
            Preconditions.checkNotNull(deviceInfo, "deviceInfo cannot be null");
            return new DeviceInfoHolder(deviceInfo);
        }
    }
}
