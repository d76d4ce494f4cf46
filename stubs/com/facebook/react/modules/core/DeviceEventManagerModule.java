// Stand-in for React Native's DeviceEventManagerModule: only its JavaScript-module interface,
// through which native code emits device events (ReactContext.getJSModule hands them to the
// JavaScript side).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

import javax.annotation.Nullable;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, @Nullable Object data);
    }
}
