/*
 * Supplies handlers for route operations. Its names are the RouteOperation set, and findHandler
 * maps a name to a new handler from the factory, built with the given config. A name that matches
 * nothing yields an empty Optional, which the consumer controller turns into an exception.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Optional;

import java.util.Set;

public class RouteOperationSource implements OperationSource {

  private final OperationHandlerFactory handlerFactory;

  private RouteOperationSource(OperationHandlerFactory handlerFactory) {
    this.handlerFactory = handlerFactory;
  }

  public static RouteOperationSource create(
      OperationHandlerFactory handlerFactory) {
    return new RouteOperationSource(handlerFactory);
  }

  @Override
  public Set<String> getOperationNames() {
    // The consumer registers this source under exactly these names, so a name here that
    // findHandler cannot match makes its operations throw on lookup.
    return RouteOperation.getNames();
  }

  @Override
  public Optional<OperationHandler> findHandler(String handlerName,
      OperationConfig config) {
    // Matching uses the upper-cased name, so only getValue strings without lowercase letters can
    // ever match.
    String operationName = handlerName.toUpperCase();

    // Fifteen values are checked in order and the first equal one wins; each call creates a fresh
    // handler, so nothing is cached between operations.
    if (operationName.equals(RouteOperation.IMPORT_ROUTE.getValue())) {
      return Optional.of(handlerFactory.createImportRouteHandler(config));
    } else if (operationName.equals(RouteOperation.POLL_IMPORT_ROUTE_STATUS.getValue())) {
      return Optional.of(handlerFactory.createImportStatusHandler(config));
    } else if (operationName.equals(RouteOperation.ADD_DELIVERY_ATTEMPTS.getValue())) {
      return Optional.of(handlerFactory.createAddDeliveryAttemptsHandler(config));
    } else if (operationName.equals(RouteOperation.MARK_DELIVERY_TO_VISIT_LATER.getValue())) {
      return Optional.of(handlerFactory.createDeliveryVisitLaterHandler(config));
    } else if (operationName.equals(RouteOperation.AUTHORIZE_DELIVERY_REATTEMPTS.getValue())) {
      return Optional.of(handlerFactory.createAuthorizeDeliveryReattemptsHandler(config));
    } else if (operationName.equals(RouteOperation.UNDO_DELIVERY_ATTEMPTS.getValue())) {
      return Optional.of(handlerFactory.createUndoDeliveryAttemptsHandler(config));
    } else if (operationName.equals(RouteOperation.FINISH_ROUTE.getValue())) {
      return Optional.of(handlerFactory.createFinishRouteHandler(config));
    } else if (operationName.equals(RouteOperation.SEND_ANDROID_DEVICE_INFO.getValue())) {
      return Optional.of(handlerFactory.createSendDeviceInfoHandler(config));
    } else if (operationName.equals(RouteOperation.SEND_DIAGNOSTIC.getValue())) {
      return Optional.of(handlerFactory.createSendDiagnosticHandler(config));
    } else if (operationName.equals(RouteOperation.DEVICE_METRICS.getValue())) {
      return Optional.of(handlerFactory.createDeviceInfoHandler(config));
    } else if (operationName.equals(RouteOperation.TEMPORAL_ROUTE_META.getValue())) {
      return Optional.of(handlerFactory.createRouteSyncHandler(config));
    } else if (operationName.equals(RouteOperation.DELETE_ROUTE.getValue())) {
      return Optional.of(handlerFactory.createRouteDoneHandler(config));
    } else if (operationName.equals(RouteOperation.SNAPSHOT_UPLOADED.getValue())) {
      return Optional.of(handlerFactory.createSnapshotUploadedHandler(config));
    } else if (operationName.equals(RouteOperation.START_ROUTE.getValue())) {
      return Optional.of(handlerFactory.createStartRouteHandler(config));
    } else if (operationName.equals(RouteOperation.ROUTE_ENDED_TIMESTAMP.getValue())) {
      return Optional.of(handlerFactory.createRouteEndedTimestampHandler(config));
    }

    // Reached for any name outside the fifteen checked above.
    return Optional.empty();
  }
}
