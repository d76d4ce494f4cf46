/*
 * Owns the single ReactNativeHost for the process, built once as a field so every
 * getReactNativeHost call returns the same host. That host decides developer support from the
 * build type and lists the packages whose modules reach JavaScript.
 */
package com.dorvovel.prod;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The Application the manifest names. Its React Native host registers the app's native modules
 * through FoxtrotSDKPackage.
 */
public class MainApplication extends Application implements ReactApplication {

	private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
		@Override
		public boolean getUseDeveloperSupport() {
			// Developer support is on only in debug builds.
			return BuildConfig.DEBUG;
		}

		@Override
		protected List<ReactPackage> getPackages() {
			// Only this package is registered, so no other native modules are exposed through this
			// host.
			return Arrays.<ReactPackage>asList(new FoxtrotSDKPackage());
		}
	};

	@Override
	public ReactNativeHost getReactNativeHost() {
		return reactNativeHost;
	}
}
