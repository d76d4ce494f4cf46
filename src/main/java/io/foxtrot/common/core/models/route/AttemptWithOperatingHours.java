/*
 * Extends a delivery attempt record with operating hours that may be absent.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.deps.annimon.stream.Optional;

import javax.annotation.Nonnull;

public interface AttemptWithOperatingHours extends DeliveryAttemptRecord {
  @Nonnull
  Optional<OperatingHours> getOperatingHours();
}
