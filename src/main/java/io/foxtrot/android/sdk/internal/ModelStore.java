package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.AuthResult;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.deps.annimon.stream.Optional;

/**
 * The stored driver and its session values. Only findDriver signals absence through Optional.
 */
public interface ModelStore {
  AuthResult setPubsubChannel(String pubsubChannel);
  AuthResult setDcExtId(String extId);
  AuthResult setUniqueKeyHash(String partsHash);
  AuthResult createDriver(DriverAssignment assignment);
  Optional<AuthResult> findDriver();

  void clearAuthToken();
  void deleteDriver();
}
