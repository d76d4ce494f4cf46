/*
 * Declares session operations: expose the store, create a session from a driver assignment, set
 * the API key, clear and close.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.AuthResult;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.deps.annimon.stream.Optional;

public interface SessionHandler {

    Selection getStore();

    AuthResult createSession(DriverAssignment auth);

    void setApiKey(Optional<String> apiKey);

    void clear();

    void close();

}
