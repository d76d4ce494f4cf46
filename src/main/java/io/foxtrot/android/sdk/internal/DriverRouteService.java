/*
 * Asynchronous driver operations. Lookups by driver return a StringPair, either with a login token
 * or with an API key and an optional phone. Settings loading, device info upload and device-token
 * registration are done per assignment. T binds uploadDeviceInfo to one DeviceInfo2 subtype per
 * implementation.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.ClientConfig;
import io.foxtrot.common.core.models.Driver;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

public interface DriverRouteService<T extends DeviceInfo2>
{
    ListenableFuture<StringPair> findByDriver(final Driver driver, final String loginToken);

    ListenableFuture<ClientConfig> loadSettings(final DriverAssignment assignment);

    ListenableFuture<Void> uploadDeviceInfo(final DriverAssignment assignment, final T info);

    ListenableFuture<String> registerDeviceToken(final DriverAssignment assignment, final String deviceToken);

    ListenableFuture<StringPair> findByDriverFiltered(final String apiKey, final Driver driver, final Optional<String> phone);
}
