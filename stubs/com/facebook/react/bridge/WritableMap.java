// Stand-in for React Native's WritableMap: the map a native module fills for JavaScript.
package com.facebook.react.bridge;

import javax.annotation.Nullable;

/**
 * Lacks React Native's putDouble, putNull, putMap and putArray.
 */
public interface WritableMap extends ReadableMap {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putString(String key, @Nullable String value);
}
