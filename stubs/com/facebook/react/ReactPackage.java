// Stand-in for React Native's ReactPackage: what an app registers to add native modules.
// (View managers are left out: the app registers none.)
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
