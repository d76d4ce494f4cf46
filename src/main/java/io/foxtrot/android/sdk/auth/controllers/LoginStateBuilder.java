/*
 * Mutable holder for the pieces of a login session, filled by chained setters and read back
 * through package-private getters. Each field sits in its own atomic wrapper, so single reads and
 * writes are visible across threads, though a chain of setters is not applied as one step.
 * setState must come before setCredentials or applyAuthResult, since both take the driver from the
 * stored LoginRequest.
 */
package io.foxtrot.android.sdk.auth.controllers;

import io.foxtrot.android.sdk.models.AuthResult;
import io.foxtrot.common.core.models.ClientConfig;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.deps.annimon.stream.Optional;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

final class LoginStateBuilder {
    private final AtomicBoolean autoRefresh = new AtomicBoolean(true);
    private final AtomicReference<DriverAssignment> credentials = new AtomicReference<>();
    /**
     * Starts as "default", the same fallback applyAuthResult uses when the auth result has no
     * dcExtId.
     */
    private final AtomicReference<Optional<String>> dcExtId = new AtomicReference<>(Optional.of("default"));
    private final AtomicReference<String> uniqueKey = new AtomicReference<>("");
    private final AtomicReference<ClientConfig> clientConfig = new AtomicReference<>();
    /**
     * Unlike dcExtId this starts null, not as an empty Optional, so getPubsubChannel returns null
     * until it is set.
     */
    private final AtomicReference<Optional<String>> pubsubChannel = new AtomicReference<>();
    private final AtomicReference<LoginRequest> state = new AtomicReference<>();

    private LoginStateBuilder() {
    }

    public static LoginStateBuilder create() {
        return new LoginStateBuilder();
    }

    DriverAssignment getCredentials() {
        return this.credentials.get();
    }

    Optional<String> getPubsubChannel() {
        return this.pubsubChannel.get();
    }

    ClientConfig getClientConfig() {
        return this.clientConfig.get();
    }

    boolean isAutoRefresh() {
        return this.autoRefresh.get();
    }

    LoginRequest getState() {
        return this.state.get();
    }

    Optional<String> getDcExtId() {
        return this.dcExtId.get();
    }

    String getUniqueKey() {
        return this.uniqueKey.get();
    }

    LoginStateBuilder setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh.set(autoRefresh);
        return this;
    }

    LoginStateBuilder setState(LoginRequest state) {
        this.state.set(state);
        return this;
    }

    // Requires the state to be set first; the driver is taken from it
    LoginStateBuilder setCredentials(String authToken) {
        this.credentials.set(DriverAssignment.create(this.state.get().getDriver(), authToken));
        return this;
    }

    LoginStateBuilder setPubsubChannel(Optional<String> pubsubChannel) {
        this.pubsubChannel.set(pubsubChannel);
        return this;
    }

    LoginStateBuilder setClientConfig(ClientConfig clientConfig) {
        this.clientConfig.set(clientConfig);
        return this;
    }

    LoginStateBuilder setDcExtId(String dcExtId) {
        // A null id becomes an empty Optional here, not "default".
        this.dcExtId.set(Optional.ofNullable(dcExtId));
        return this;
    }

    LoginStateBuilder setUniqueKey(String uniqueKey) {
        this.uniqueKey.set(uniqueKey);
        return this;
    }

    LoginStateBuilder applyAuthResult(AuthResult authResult) {
        // Turns auto-refresh off, then stores credentials built from the token; getAuthToken()
        // must hold a value, since get() on an empty Optional throws.
        setAutoRefresh(false).setCredentials(authResult.getAuthToken().get()).setPubsubChannel(authResult.getPubsubChannel()).setDcExtId(authResult.getDcExtId().orElse("default"));
        return this;
    }
}
