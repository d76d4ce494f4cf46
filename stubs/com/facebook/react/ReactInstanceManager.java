// Stand-in for React Native's ReactInstanceManager (React Native's runtime does not run on a JVM):
// makes the React context, asks every package for its native modules and registers them. No
// JavaScript engine runs; whoever plays the JavaScript side attaches to the context.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private ReactApplicationContext currentReactContext;
    private String mainComponentName;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = new ArrayList<>(packages);
    }

    /** Makes the context and its native modules once; later calls keep the first. */
    public synchronized void createReactContext() {
        if (currentReactContext != null) {
            return;
        }
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
        }
        reactContext.initializeWithModules(modules);
        currentReactContext = reactContext;
    }

    /** Starts the JavaScript app registered under the given component name. */
    public synchronized void startReactApplication(String componentName) {
        createReactContext();
        mainComponentName = componentName;
    }

    @Nullable
    public synchronized ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    @Nullable
    public synchronized String getMainComponentName() {
        return mainComponentName;
    }
}
