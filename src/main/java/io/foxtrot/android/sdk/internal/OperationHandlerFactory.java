/*
 * Declares fifteen creation methods, one per kind of operation. Each takes an OperationConfig and
 * returns an OperationHandler whose handle method then runs that operation. Implementations decide
 * which dependencies and config values each handler receives, so callers depend only on this
 * interface and the handler contract, never on concrete handler classes.
 */
package io.foxtrot.android.sdk.internal;

public interface OperationHandlerFactory {

	OperationHandler createImportRouteHandler(OperationConfig config);

	OperationHandler createImportStatusHandler(OperationConfig config);

	OperationHandler createAddDeliveryAttemptsHandler(OperationConfig config);

	OperationHandler createDeliveryVisitLaterHandler(OperationConfig config);

	OperationHandler createAuthorizeDeliveryReattemptsHandler(OperationConfig config);

	OperationHandler createUndoDeliveryAttemptsHandler(OperationConfig config);

	OperationHandler createFinishRouteHandler(OperationConfig config);

	OperationHandler createSendDeviceInfoHandler(OperationConfig config);

	OperationHandler createSendDiagnosticHandler(OperationConfig config);

	OperationHandler createDeviceInfoHandler(OperationConfig config);

	OperationHandler createRouteSyncHandler(OperationConfig config);

	OperationHandler createRouteDoneHandler(OperationConfig config);

	OperationHandler createSnapshotUploadedHandler(OperationConfig config);

	OperationHandler createStartRouteHandler(OperationConfig config);

	OperationHandler createRouteEndedTimestampHandler(OperationConfig config);
}
