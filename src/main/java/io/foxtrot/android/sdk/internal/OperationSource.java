/*
 * Supplies the operation names it owns and builds a handler for each one.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Optional;

import java.util.Set;

public interface OperationSource {

  Set<String> getOperationNames();

  Optional<OperationHandler> findHandler(
      String handlerName,
      OperationConfig config);

}
