package io.foxtrot.android.sdk;

import io.foxtrot.android.sdk.internal.IndexedRoute;
import io.foxtrot.common.core.models.route.OptimizedRoute;
import io.foxtrot.common.core.models.route.RouteIndex;

/**
 * A class to provide helper tools for working with the Foxtrot SDK.
 */
public class FoxtrotTools {
  /**
   * Builds a RouteIndex for the given optimized route by delegating to IndexedRoute.indexRoute.
   */
  public static RouteIndex indexOptimizedRoute(OptimizedRoute optimizedRoute) {
    return IndexedRoute.indexRoute(optimizedRoute);
  }
}
