/*
 * Read-only view implemented by FlowDriver, which maps each Optional to a nullable column;
 * getDriver is the only value not wrapped in an Optional.
 */
package io.foxtrot.android.sdk.models;

import io.foxtrot.common.core.models.Driver;
import io.foxtrot.deps.annimon.stream.Optional;

/**
 * The outcome of a login as stored for the session: the driver and the session values the login
 * path fills in. Absent values are empty Optionals.
 */
public interface AuthResult {

  Driver getDriver();

  Optional<String> getAuthToken();

  Optional<String> getPubsubChannel();

  Optional<String> getDcExtId();

  Optional<String> getUniqueKeyHash();
}
