package io.foxtrot.common.core.models.route;

import javax.annotation.Nonnull;

public interface VehicleIdentity {

  /**
   * The only member, and annotated as required.
   */
  @Nonnull
  String getPlateNumber();

}
