/*
 * Adds to an optimized delivery a nullable getFoxId value, a nullable latest attempt and a
 * non-null attempt list.
 */
package io.foxtrot.common.core.models.route;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface DeliveryWithAttempts extends OptimizedDelivery {

  @Nullable
  Long getFoxId();

  @Nullable
  DeliveryAttemptRecord getLatestAttempt();

  @Nonnull
  List<DeliveryAttemptRecord> getOrderedAttempts();
}
