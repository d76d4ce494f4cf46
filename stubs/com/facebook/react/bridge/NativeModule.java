// Stand-in for React Native's NativeModule (React Native's runtime does not run on a JVM):
// a Java object that the bridge exposes to JavaScript under its name.
package com.facebook.react.bridge;

public interface NativeModule {
    /** The name JavaScript reaches the module by (NativeModules.<name>). */
    String getName();
}
