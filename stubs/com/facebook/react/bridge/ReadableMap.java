// Stand-in for React Native's ReadableMap: a map handed across the bridge, read back as Java values.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Only toHashMap is offered; React Native's map also reads keys by type.
 */
public interface ReadableMap {
    /** The entries, in the order they were put. */
    HashMap<String, Object> toHashMap();
}
