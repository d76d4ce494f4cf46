/*
 * Exposes Foxtrot driver, route and delivery operations to React Native JavaScript and reports
 * results back as device events instead of return values. The route and delivery methods call the
 * SDK only when FoxtrotSDK.isSetup() is true and otherwise do nothing. A successful login through
 * FoxtrotSDKLogin emits LoginSuccessEvent and starts route listening through
 * FoxtrotSDKRouteStateListener, whose forwarded changes come back through routeCallback as JSON
 * strings. Every event goes through the static reactContext set by the constructor, so an instance
 * must exist before any event is emitted.
 */
package com.dorvovel.prod.FoxtrotSDK;

import android.content.Intent;
import android.os.Handler;

import com.dorvovel.prod.FoxtrotSDK.FoxtrotSDKClasses.Route;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;

import io.foxtrot.android.sdk.FoxtrotSDK;
import io.foxtrot.android.sdk.state.RouteChangeInfo;
import io.foxtrot.android.sdk.state.RouteStateListener;
import io.foxtrot.common.core.models.Driver;
import io.foxtrot.common.core.models.route.DeliveryAttempt;
import io.foxtrot.common.core.models.route.DeliveryCode;
import io.foxtrot.common.core.models.route.DeliveryStatus;
import io.foxtrot.common.core.models.route.DeliveryVisitLater;
import io.foxtrot.common.core.models.route.OptimizedRoute;

import java.util.EnumSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FoxtrotSDKModule extends ReactContextBaseJavaModule {
	private static final String MODULE_NAME = "FoxtrotSDK";
	/**
	 * Static so emitDeviceEvent can reach it; each new module instance replaces it.
	 */
	private static ReactApplicationContext reactContext;

	public FoxtrotSDKModule(ReactApplicationContext reactApplicationContext) {
		super(reactApplicationContext);
		reactContext = reactApplicationContext;
	}

	@Override
	public String getName() {
		return MODULE_NAME;
	}

	@ReactMethod
	public void SetupFoxtrotSDK() {
		Intent intent = new Intent();
		// The activity is named by string and started with NEW_TASK because the call starts from
		// the application context, not from an activity.
		intent.setClassName(reactContext.getPackageName(), "com.dorvovel.prod.FoxtrotSDKSetupActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		reactContext.startActivity(intent);

		// startActivity returns before the started activity runs, so this event reports isSetup as
		// it stands before that activity has done anything.
		IsSetupFoxtrotSDK();
	}

	@ReactMethod
	public void IsSetupFoxtrotSDK() {
		WritableMap params = Arguments.createMap();
		params.putBoolean("isSetup", FoxtrotSDK.isSetup());

		String eventName = "IsSetupEvent";
		emitDeviceEvent(eventName, params);
	}

	@ReactMethod
	public void DriverLoginFoxtrotSDK(String driverId, String token) {
		// The result arrives later through loginCallback as LoginSuccessEvent or LoginErrorEvent;
		// nothing is emitted here.
		FoxtrotSDKLogin.Login(driverId, token, loginCallback);
	}

	@ReactMethod
	public void DriverLogoutFoxtrotSDK() {
		FoxtrotSDK foxtrotSDK = FoxtrotSDK.getInstance();
		foxtrotSDK.logout();
		// Unregisters the shared forwarding listener so route events stop after logout.
		FoxtrotSDKRouteStateListener.EndRouteStateListener();
	}

	@ReactMethod
	public void IsLoggedInFoxtrotSDK(String driverId) {
		FoxtrotSDK foxtrotSDK = FoxtrotSDK.getInstance();
		// The check is made against a Driver holding only the given id.
		boolean isLoggedIn = foxtrotSDK.isLoggedIn(Driver.builder().setId(driverId).build());

		WritableMap params = Arguments.createMap();
		params.putBoolean("isLoggedIn", isLoggedIn);

		String eventName = "IsLoggedInEvent";
		emitDeviceEvent(eventName, params);
	}

	@ReactMethod
	public void RefreshAssignedRoutes() {
		if (FoxtrotSDK.isSetup()) {
			// Ending and then starting re-registers the shared forwarding listener with
			// routeCallback as its target, so a refresh also turns listening on when no login in
			// this process started it.
			FoxtrotSDKRouteStateListener.EndRouteStateListener();
			FoxtrotSDKRouteStateListener.StartRouteStateListener(routeCallback);

			FoxtrotSDK.getInstance().refreshAssignedRoutes();

			String eventName = "RefreshAssignedRoutesEvent";
			WritableMap params = Arguments.createMap();
			// Sent with an empty map right after refreshAssignedRoutes returns; route data reaches
			// JavaScript through RouteChangedEvent.
			emitDeviceEvent(eventName, params);
		}
	}

	@ReactMethod
	public void AddSuccessfulDeliveryAttempt(String deliveryId, String note) {
		if (FoxtrotSDK.isSetup()) {
			DeliveryAttempt deliveryAttempt = DeliveryAttempt.builder()
				.setStatus(DeliveryStatus.SUCCESSFUL)
				.setNotes(note)
				.build();
			// Without setup the attempt is dropped and JavaScript receives no event either way.
			FoxtrotSDK.getInstance().addDeliveryAttempt(deliveryId, deliveryAttempt);
		}
	}

	@ReactMethod
	public void AddFailedDeliveryAttempt(String deliveryId, String code, String message, String note) {
		if (FoxtrotSDK.isSetup()) {
			// The code and message from JavaScript form the reason recorded with the failed
			// attempt.
			DeliveryCode deliveryCode = DeliveryCode.builder()
				.setCode(code)
				.setMessage(message)
				.build();
			DeliveryAttempt deliveryAttempt = DeliveryAttempt.builder()
				.setStatus(DeliveryStatus.FAILED)
				.setDeliveryCode(deliveryCode)
				.setNotes(note)
				.build();
			FoxtrotSDK.getInstance().addDeliveryAttempt(deliveryId, deliveryAttempt);
		}
	}

	@ReactMethod
	public void MarkDeliveryToVisitLater(String deliveryId, String code, String message, String note) {
		if (FoxtrotSDK.isSetup()) {
			DeliveryCode deliveryCode = DeliveryCode.builder()
				.setCode(code)
				.setMessage(message)
				.build();
			// The same code and message pair is recorded as the reason for deferring the delivery.
			DeliveryVisitLater deliveryVisitLater = DeliveryVisitLater.builder()
				.setDeliveryCode(deliveryCode)
				.setNotes(note)
				.build();
			FoxtrotSDK.getInstance().markDeliveryToVisitLater(deliveryId, deliveryVisitLater);
		}
	}

	@ReactMethod
	public void UndoDeliveryAttempt(String deliveryId) {
		if (FoxtrotSDK.isSetup()) {
			FoxtrotSDK.getInstance().undoDeliveryAttempt(deliveryId);
		}
	}

	@ReactMethod
	public void StartRoute(String routeId) {
		if (FoxtrotSDK.isSetup()) {
			FoxtrotSDK.getInstance().startRoute(routeId);
		}
	}

	@ReactMethod
	public void FinishRoute(String routeId) {
		if (FoxtrotSDK.isSetup()) {
			FoxtrotSDK.getInstance().finishRoute(routeId);
		}
	}

	// region Callbacks

	private FoxtrotSDKInterfaces.LoginCallback loginCallback = new FoxtrotSDKInterfaces.LoginCallback() {

		@Override
		public void onSuccess(String driverId, int driverHashCode) {
			String eventName = "LoginSuccessEvent";

			FoxtrotSDK foxtrotSDK = FoxtrotSDK.getInstance();
			// True when the SDK holds at least one imported route name, e.g. 2 names give true and
			// 0 give false.
			boolean hasRoute = foxtrotSDK.getImportedRouteNames().size() > 0;

			WritableMap params = Arguments.createMap();
			params.putString("driverId", driverId);
			params.putBoolean("hasRoute", hasRoute);
			// From FoxtrotSDKLogin this is the SDK's Driver hash on a fresh login, or the hash of
			// the locally built Driver when already logged in.
			params.putInt("driverHashCode", driverHashCode);

			emitDeviceEvent(eventName, params);

			// Route listening starts only after a successful login, with routeCallback as the
			// target for forwarded route events.
			FoxtrotSDKRouteStateListener.StartRouteStateListener(routeCallback);
		}

		@Override
		public void onError(String error) {
			String eventName = "LoginErrorEvent";

			WritableMap params = Arguments.createMap();
			params.putString("error", error);

			emitDeviceEvent(eventName, params);
		}
	};


	private RouteStateListener routeCallback = new RouteStateListener() {
		@Nullable
		@Override
		public Handler getHandler() {
			// routeCallback is handed to StartRouteStateListener, so its methods run when the
			// forwarding listener there, which supplies its own main-looper handler, calls them.
			return null;
		}

		@Override
		public void onAllRoutesFinished() {
			super.onAllRoutesFinished();

			String eventName = "AllRoutesFinishedEvent";
			WritableMap params = Arguments.createMap();
			emitDeviceEvent(eventName, params);
		}

		@Override
		public void onRouteChanged(@Nonnull OptimizedRoute route, EnumSet<RouteChangeInfo> changeInfo) {
			super.onRouteChanged(route, changeInfo);

			String eventName = "RouteChangedEvent";
			// Route.Parse turns the SDK route into the app model, and Gson serialises it and the
			// change set because the event map carries them as JSON text.
			Route routeModel = Route.Parse(route);
			Gson gson = new Gson();

			WritableMap params = Arguments.createMap();
			params.putString("routes", gson.toJson(routeModel));
			params.putString("routeChangeInfo", gson.toJson(changeInfo));

			emitDeviceEvent(eventName, params);
		}
	};
	// endregion

	private static void emitDeviceEvent(String eventName, @Nullable WritableMap eventData) {
		// Depends on the static reactContext; JavaScript receives the data under the given event
		// name.
		reactContext
			.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
			.emit(eventName, eventData);
	}
}
