/*
 * Keeps one SDK route listener on the main looper and forwards its events to a replaceable app
 * callback held in a static field. Start sets the target and registers the listener; End
 * unregisters it but leaves the target in place.
 */
package com.dorvovel.prod.FoxtrotSDK;

import android.os.Handler;
import android.os.Looper;

import io.foxtrot.android.sdk.FoxtrotSDK;
import io.foxtrot.android.sdk.state.RouteChangeInfo;
import io.foxtrot.android.sdk.state.RouteStateListener;
import io.foxtrot.common.core.models.route.OptimizedRoute;

import java.util.EnumSet;

import javax.annotation.Nonnull;

public class FoxtrotSDKRouteStateListener {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Null until the first Start; events arriving while it is null are dropped by the checks
	 * below.
	 */
	private static RouteStateListener callback = null;

	private static final RouteStateListener routeStateListener = new RouteStateListener() {

		@Nonnull
		@Override
		public Handler getHandler() {
			return handler;
		}

		@Override
		public void onAllRoutesFinished() {
			super.onAllRoutesFinished();
			if (callback != null)
				callback.onAllRoutesFinished();
		}

		@Override
		public void onRouteChanged(@Nonnull OptimizedRoute route, EnumSet<RouteChangeInfo> changeInfo) {
			super.onRouteChanged(route, changeInfo);
			if (callback != null)
				callback.onRouteChanged(route, changeInfo);
		}
	};

	public static void StartRouteStateListener(RouteStateListener callback) {
		FoxtrotSDKRouteStateListener.callback = callback;

		FoxtrotSDK sdk = FoxtrotSDK.getInstance();
		// The same listener object is registered on every call; RefreshAssignedRoutes calls End
		// first.
		sdk.registerRouteStateListener(routeStateListener);
	}

	public static void EndRouteStateListener() {
		FoxtrotSDK sdk = FoxtrotSDK.getInstance();
		sdk.unregisterRouteStateListener(routeStateListener);
	}
}
