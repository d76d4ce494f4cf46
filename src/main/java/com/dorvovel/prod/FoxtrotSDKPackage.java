/*
 * Supplies React Native with this app's native modules and no custom views. The host asks
 * createNativeModules for the bridge modules, which here is a single FoxtrotSDKModule bound to the
 * given React context.
 */
package com.dorvovel.prod;

import com.dorvovel.prod.FoxtrotSDK.FoxtrotSDKModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers FoxtrotSDKModule, which JavaScript reaches as NativeModules.FoxtrotSDK.
 */
public class FoxtrotSDKPackage implements ReactPackage {

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		// A new list and a new module are made on each call, so each React context gets its own
		// FoxtrotSDKModule.
		List<NativeModule> modules = new ArrayList<>();
		modules.add(new FoxtrotSDKModule(reactContext));
		return modules;
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		// This package contributes no native UI components.
		return Collections.emptyList();
	}
}
