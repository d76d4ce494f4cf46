/*
 * Extends the base DeviceInfo2 record with three more strings: API level, device brand and Play
 * Services version. A Builder, obtained only through builder2, takes an existing DeviceInfo2 and
 * the three strings, checks that none is null, and builds the object. The constructor copies each
 * base field out of the given DeviceInfo2 through its getters. equals and hashCode first defer to
 * the base class and then add the three new fields.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;

public final class DeviceInfo extends DeviceInfo2 {
    private final String apiLevel;
    private final String deviceBrand;
    private final String googlePlayServicesVersion;

    /**
     * The passed DeviceInfo2 is not kept; its eight values are read through getters and handed to
     * the superclass constructor, so later changes to dI do not reach this object.
     */
    private DeviceInfo(DeviceInfo2 dI,
                       String apiLevel,
                       String deviceBrand,
                       String googlePlayServicesVersion) {
        super(dI.getInstallationNonce(), dI.isLocationServicesEnabled(), dI.isNotificationsEnabled(), dI.isWifiEnabled(), dI.getCarrier(), dI.getOsVersion(), dI.getDeviceModel(), dI.getExtra());

        this.apiLevel = apiLevel;
        this.deviceBrand = deviceBrand;
        this.googlePlayServicesVersion = googlePlayServicesVersion;
    }

    public static Builder builder2() {
        return new Builder();
    }

    public String getApiLevel() {
        return apiLevel;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getGooglePlayServicesVersion() {
        return googlePlayServicesVersion;
    }

    /**
     * Requires the other object to be a DeviceInfo and to pass super.equals before the three added
     * fields are compared, so a plain DeviceInfo2 with the same base values is never equal to this
     * object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof DeviceInfo)) {
            return false;
        } else if (!super.equals(o)) {
            return false;
        } else {
            DeviceInfo that = (DeviceInfo) o;
            if (!Objects.equal(this.apiLevel, that.apiLevel)) {
                return false;
            } else if (!Objects.equal(this.deviceBrand, that.deviceBrand)) {
                return false;
            } else {
                return !Objects.equal(this.googlePlayServicesVersion, that.googlePlayServicesVersion) ? false : true;
            }
        }
    }

    /**
     * Mixes the superclass hash with the three added fields, matching what equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(new Object[]{super.hashCode(), this.apiLevel, this.deviceBrand, this.googlePlayServicesVersion});
    }

    /**
     * Private constructor, so instances come only from DeviceInfo.builder2(); all four fields
     * start as null.
     */
    public static final class Builder {
        private DeviceInfo2 deviceInfo;
        private String apiLevel;
        private String deviceBrand;
        private String googlePlayServicesVersion;

        private Builder() {
        }

        public Builder setApiLevel(String apiLevel) {
            this.apiLevel = apiLevel;
            return this;
        }

        public Builder setDeviceBrand(String deviceBrand) {
            this.deviceBrand = deviceBrand;
            return this;
        }

        public Builder setGooglePlayServicesVersion(String googlePlayServicesVersion) {
            this.googlePlayServicesVersion = googlePlayServicesVersion;
            return this;
        }

        public Builder setDeviceInfo(DeviceInfo2 deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        /**
         * Throws NullPointerException naming the first field that is still unset, checking
         * deviceInfo, apiLevel, deviceBrand and googlePlayServicesVersion in that order.
         */
        public DeviceInfo build() {
            Preconditions.checkNotNull(this.deviceInfo, "deviceInfo cannot be null");
            Preconditions.checkNotNull(this.apiLevel, "apiLevel cannot be null");
            Preconditions.checkNotNull(this.deviceBrand, "deviceBrand cannot be null");
            Preconditions.checkNotNull(this.googlePlayServicesVersion, "googlePlayServicesVersion cannot be null");
            return new DeviceInfo(this.deviceInfo, this.apiLevel, this.deviceBrand, this.googlePlayServicesVersion);
        }
    }
}
