// Stand-in for React Native's JavaOnlyMap: a WritableMap held in Java (no native memory),
// keeping the entries in insertion order.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.annotation.Nullable;

public class JavaOnlyMap implements WritableMap {
    private final LinkedHashMap<String, Object> backingMap = new LinkedHashMap<>();

    @Override
    public void putBoolean(String key, boolean value) {
        backingMap.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        backingMap.put(key, value);
    }

    @Override
    public void putString(String key, @Nullable String value) {
        backingMap.put(key, value);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new LinkedHashMap<>(backingMap);
    }

    @Override
    public String toString() {
        return backingMap.toString();
    }
}
