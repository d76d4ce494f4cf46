/*
 * Forwards device details to the server for one assignment. The operation's auth token is parsed
 * as an AssignmentRecord and its parameters as a DeviceInfoHolder, and both reach routeProvider
 * inside a callable run by asyncExecutor.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.operations.models.DeviceInfoHolder;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

/**
 * Handles version 1 SEND_ANDROID_DEVICE_INFO operations by passing the parsed device info to
 * routeProvider.uploadDeviceInfo. The handler's future is the one that call returns.
 */
public class SendDeviceInfoHandler implements OperationHandler {

	private final DriverRouteService<DeviceInfo> routeProvider;

	private final ScheduledExecutor asyncExecutor;

	private SendDeviceInfoHandler(
			DriverRouteService<DeviceInfo> routeProvider,
			ScheduledExecutor asyncExecutor
	) {
		this.routeProvider = routeProvider;
		this.asyncExecutor = asyncExecutor;
	}

	public static SendDeviceInfoHandler create(
			DriverRouteService<DeviceInfo> routeProvider,
			ScheduledExecutor asyncExecutor
	) {
		return new SendDeviceInfoHandler(
				routeProvider,
				asyncExecutor
		);
	}

	@Override
	public ListenableFuture<Void> handle(Operation operation) {
		return handleAsync(operation);
	}

	ListenableFuture<Void> handleAsync(
			Operation operation
	) {
		// The checks and both parses run inside the callable given to submitNested, not in
		// handleAsync itself, unlike SnapshotUploadedHandler, which checks before submitting.
		return asyncExecutor.submitNested(() -> parseAndSend(operation));
	}

	private ListenableFuture parseAndSend(Operation operation) throws Exception {
		Preconditions.checkArgument(operation.getOperation().equals(RouteOperation.SEND_ANDROID_DEVICE_INFO.getValue()),
				"Must be SEND_ANDROID_DEVICE_INFO operation");
		Preconditions.checkArgument(operation.getVersion() == 1, "Must be version 1");

		// The auth token field is parsed with parseCoordinates into a full AssignmentRecord, not a
		// bare token string, since uploadDeviceInfo takes its getAssignment() value.
		AssignmentRecord assignment = ModelGson.parseCoordinates(operation.getAuthToken());
		DeviceInfoHolder deviceInfoHolder = ModelGson.parseDeviceStatus(operation.getParameters());

		return routeProvider.uploadDeviceInfo(
				assignment.getAssignment(),
				deviceInfoHolder.getDeviceInfo()
		);
	}
}
