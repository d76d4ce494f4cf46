/*
 * Immutable value object describing a device snapshot: an installation nonce, on/off flags for
 * location services, notifications and wifi, carrier, OS version, device model and optional extra
 * JSON. Instances normally come from the nested Builder, whose build step rejects any field left
 * unset. The protected constructor itself performs no checks. Equality and hashing both cover all
 * eight fields, so two snapshots are equal only when every value matches.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;

public class DeviceInfo2 {

    private final int installationNonce;
    private final boolean locationServicesEnabled;
    private final boolean notificationsEnabled;
    private final boolean wifiEnabled;
    private final String carrier;
    private final String osVersion;
    private final String deviceModel;
    /**
     * Empty rather than null when no extra data exists; the builder starts it as empty.
     */
    private final Optional<JsonObject> extra;

    /**
     * Stores arguments as given with no null checks; only Builder.build validates, so a subclass
     * calling this directly bypasses that.
     */
    protected DeviceInfo2(int installationNonce,
                          boolean locationServicesEnabled,
                          boolean notificationsEnabled,
                          boolean wifiEnabled,
                          String carrier,
                          String osVersion,
                          String deviceModel,
                          Optional<JsonObject> extra) {
        this.installationNonce = installationNonce;

        this.locationServicesEnabled = locationServicesEnabled;
        this.notificationsEnabled = notificationsEnabled;
        this.wifiEnabled = wifiEnabled;
        this.carrier = carrier;
        this.osVersion = osVersion;
        this.deviceModel = deviceModel;
        this.extra = extra;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getInstallationNonce() {
        return installationNonce;
    }

    public boolean isLocationServicesEnabled() {
        return locationServicesEnabled;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public boolean isWifiEnabled() {
        return wifiEnabled;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public Optional<JsonObject> getExtra() {
        return extra;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceInfo2)) return false;
        DeviceInfo2 that = (DeviceInfo2) o;
        // Primitive fields compare with ==, and reference fields with the null-tolerant
        // Objects.equal, which delegates to each field's own equals.
        return installationNonce == that.installationNonce &&
            locationServicesEnabled == that.locationServicesEnabled &&
            notificationsEnabled == that.notificationsEnabled &&
            wifiEnabled == that.wifiEnabled &&
            Objects.equal(carrier, that.carrier) &&
            Objects.equal(osVersion, that.osVersion) &&
            Objects.equal(deviceModel, that.deviceModel) &&
            Objects.equal(extra, that.extra);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, which keeps equal instances at equal hash
        // codes.
        return Objects.hashCode(
            installationNonce, locationServicesEnabled, notificationsEnabled, wifiEnabled, carrier, osVersion, deviceModel, extra
        );
    }

    /** Builder for {@link DeviceInfo2}. */
    public static class Builder {

        /**
         * Boxed types let null stand for "not yet set", which build checks; a primitive would
         * silently default to 0 or false and pass.
         */
        private Integer installationNonce;
        private Boolean locationServicesEnabled;
        private Boolean notificationsEnabled;
        private Boolean wifiEnabled;
        private String carrier;
        private String osVersion;
        private String deviceModel;
        /**
         * Defaults to empty so callers may skip setExtra; only an explicit setExtra(null) makes
         * build fail.
         */
        private Optional<JsonObject> extra = Optional.empty();

        public Builder setInstallationNonce(int installationNonce) {
            this.installationNonce = installationNonce;
            return this;
        }

        public Builder setLocationServicesEnabled(boolean locationServicesEnabled) {
            this.locationServicesEnabled = locationServicesEnabled;
            return this;
        }

        public Builder setNotificationsEnabled(boolean notificationsEnabled) {
            this.notificationsEnabled = notificationsEnabled;
            return this;
        }

        public Builder setWifiEnabled(boolean wifiEnabled) {
            this.wifiEnabled = wifiEnabled;
            return this;
        }

        public Builder setCarrier(String carrier) {
            this.carrier = carrier;
            return this;
        }

        public Builder setOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public Builder setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public Builder setExtra(Optional<JsonObject> extra) {
            this.extra = extra;
            return this;
        }

        public DeviceInfo2 build() {
            // Checks run in field order and the first unset field throws NullPointerException
            // naming it. For example, a builder with everything set but carrier passes the four
            // flag checks and fails at carrier.
            Preconditions.checkNotNull(installationNonce, "installationNonce cannot be null");
            Preconditions.checkNotNull(locationServicesEnabled, "locationServicesEnabled cannot be null");
            Preconditions.checkNotNull(notificationsEnabled, "notificationsEnabled cannot be null");
            Preconditions.checkNotNull(wifiEnabled, "wifiEnabled cannot be null");
            Preconditions.checkNotNull(carrier, "carrier cannot be null");
            Preconditions.checkNotNull(osVersion, "osVersion cannot be null");
            Preconditions.checkNotNull(deviceModel, "deviceModel cannot be null");
            Preconditions.checkNotNull(extra, "extra cannot be null");

            // Unboxing of the boxed fields cannot meet null here because every check above has
            // already passed.
            return new DeviceInfo2(
                installationNonce, locationServicesEnabled, notificationsEnabled, wifiEnabled, carrier, osVersion, deviceModel, extra
            );
        }
    }
}
