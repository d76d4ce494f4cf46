/*
 * Driver service that answers every call locally with generated values. The two login calls reject
 * one reserved driver id with an Unauthorized failure. Any other driver is recorded and gets a
 * pair of freshly generated ids. Device token registration, settings and device info likewise
 * complete at once, and the settings hold generated keys and an empty config map.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.IdGenerator;
import io.foxtrot.common.core.models.ClientConfig;
import io.foxtrot.common.core.models.Driver;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class TestKitDriverAuth implements DriverRouteService<DeviceInfo> {

    /**
     * Starts empty, and each successful login overwrites it, so it holds the most recent driver.
     */
    private final AtomicReference<Optional<Driver>> currentDriver = new AtomicReference<>(Optional.empty());

    private TestKitDriverAuth() {
    }

    public static TestKitDriverAuth create() {
        return new TestKitDriverAuth();
    }

    @Override
    public ListenableFuture<StringPair> findByDriverFiltered(String apiKey, Driver driver, Optional<String> phone) {
        // The check happens before the driver is recorded, so a rejected login leaves the previous
        // driver in place.
        if ("TEST_KIT_UNAUTHORIZED_DRIVER_EXTERNAL_ID".equals(driver.getId())) {
            return Futures.immediateFailedFuture(new FullException("Unauthorized"));
        }
        currentDriver.set(Optional.of(driver));
        return Futures.immediateFuture(StringPair.of(IdGenerator.generate(), IdGenerator.generate()));
    }

    @Override
    public ListenableFuture<StringPair> findByDriver(Driver driver, String loginToken) {
        if ("TEST_KIT_UNAUTHORIZED_DRIVER_EXTERNAL_ID".equals(driver.getId())) {
            return Futures.immediateFailedFuture(new FullException("Unauthorized"));
        }
        currentDriver.set(Optional.of(driver));
        return Futures.immediateFuture(StringPair.of(IdGenerator.generate(), IdGenerator.generate()));
    }

    @Override
    public ListenableFuture<String> registerDeviceToken(DriverAssignment assignment, String deviceToken) {
        // A new id is generated per call, so the same token registered twice gets two different
        // ids.
        return Futures.immediateFuture(IdGenerator.generate());
    }

    @Override
    public ListenableFuture<ClientConfig> loadSettings(DriverAssignment assignment) {
        return Futures.immediateFuture(ClientConfig.builder()
                .setBugsnagKey(IdGenerator.generate())
                .setPubnubSubKey(IdGenerator.generate())
                .setConfig(Collections.emptyMap())
                .build());
    }

    @Override
    public ListenableFuture<Void> uploadDeviceInfo(DriverAssignment assignment, DeviceInfo fields) {
        return Futures.immediateFuture(null);
    }
}
