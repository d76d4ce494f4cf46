package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.AuthResult;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.deps.annimon.stream.Optional;

/**
 * AuthResult lookups. Only findCurrent signals absence through Optional.
 */
public interface ModelStore {
  AuthResult findByToken(String token);
  AuthResult findByEmail(String email);
  AuthResult findByUsername(String email);
  AuthResult findByAssignment(DriverAssignment assignment);
  Optional<AuthResult> findCurrent();

  void clear();
  void close();
}
