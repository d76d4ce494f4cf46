/*
 * Declares the callback through which FoxtrotSDKLogin reports a login result.
 */
package com.dorvovel.prod.FoxtrotSDK;

public class FoxtrotSDKInterfaces {

	interface LoginCallback {
		void onSuccess(String driverId, int driverHashCode);

		void onError(String error);
	}
}
