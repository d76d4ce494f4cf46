/*
 * Immutable value that pairs a driver with a per-request key; LoginController2 creates one per
 * login attempt with a random UUID key and reads the driver back.
 */
package io.foxtrot.android.sdk.auth.controllers;

import io.foxtrot.common.core.models.Driver;
import io.foxtrot.deps.google.guava.base.Objects;

final class LoginRequest {
    private final Driver driver;
    private final String uniqueKey;

    private LoginRequest(Driver driver, String uniqueKey) {
        this.driver = driver;
        this.uniqueKey = uniqueKey;
    }

    public static LoginRequest create(Driver driver, String uniqueKey) {
        return new LoginRequest(driver, uniqueKey);
    }

    /**
     * Equality covers driver and key, but LoginController2 compares requests by reference rather
     * than with equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LoginRequest)) {
            return false;
        }
        final LoginRequest that = (LoginRequest) o;
        return Objects.equal(driver, that.driver) &&
                Objects.equal(uniqueKey, that.uniqueKey);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(driver, uniqueKey);
    }

    public Driver getDriver() {
        return driver;
    }
}
