/*
 * Bridges the Foxtrot SDK login to the app's own LoginCallback, turning the SDK Driver or
 * LoginError into plain values and strings. Login stores the caller's callback in a static field
 * and registers one shared SDK listener, which unregisters itself on its first result and forwards
 * that result.
 */
package com.dorvovel.prod.FoxtrotSDK;

import android.os.Handler;
import android.os.Looper;

import io.foxtrot.android.sdk.FoxtrotSDK;
import io.foxtrot.android.sdk.auth.controllers.LoginCallback;
import io.foxtrot.android.sdk.auth.controllers.LoginError;
import io.foxtrot.common.core.models.Driver;

public class FoxtrotSDKLogin {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Holds only the latest caller; a second Login before the first completes replaces it, so the
	 * result goes to the newer callback.
	 */
	private static FoxtrotSDKInterfaces.LoginCallback callback;

	private static final LoginCallback loginCallback = new LoginCallback() {
		@Override
		public Handler getHandler() {
			return handler;
		}

		@Override
		public void onSuccess(Driver driver) {
			super.onSuccess(driver);
			FoxtrotSDK.getInstance().unregisterLoginCallback(this);

			callback.onSuccess(driver.getId(), driver.hashCode());
		}

		@Override
		public void onError(LoginError error) {
			super.onError(error);
			FoxtrotSDK.getInstance().unregisterLoginCallback(this);

			// Only these two errors are forwarded; any other LoginError value reaches no app
			// callback.
			switch (error) {
				case NETWORK_ERROR:
					callback.onError("Network error");
					break;
				case INVALID_API_KEY:
					callback.onError("Invalid API Key");
					break;
			}
		}
	};

	public static void Login(String driverId, String token, FoxtrotSDKInterfaces.LoginCallback callback) {
		if (!FoxtrotSDK.isSetup()) {
			callback.onError("Must call setup first");
			return;
		}

		FoxtrotSDK sdk = FoxtrotSDK.getInstance();
		FoxtrotSDKLogin.callback = callback;
		sdk.registerLoginCallback(loginCallback);

		Driver driver = Driver.builder().setId(driverId).build();
		// When already logged in, success is reported at once and the SDK listener stays
		// registered, since only its own result handlers unregister it.
		if (sdk.isLoggedIn(driver))
			callback.onSuccess(driver.getId(), driver.hashCode());
		else
			sdk.loginDriverWithToken(driver, token);
	}
}
