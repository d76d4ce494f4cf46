package io.foxtrot.common.core.models.route;

import javax.annotation.Nonnull;

public interface WarehouseTerminus extends OptimizedTerminus {

  /**
   * Annotated nonnull with no condition, so an ID is expected even for stubs.
   */
  @Nonnull
  String getId();

  boolean isStub();

}
