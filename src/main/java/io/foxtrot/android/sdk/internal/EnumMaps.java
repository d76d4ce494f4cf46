/*
 * Builds an immutable lookup from each enum constant's toString text to that constant.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.Maps;

import java.util.EnumSet;
import java.util.Map;

public class EnumMaps {

    public static <T extends Enum<T>> Map<String, T> indexByName(Class<T> clz) {
        Map<String, T> result = Maps.newHashMap();
        for (T t : EnumSet.allOf(clz)) {
            // Keys come from toString, not name(); if two constants print alike, the later ordinal
            // wins.
            result.put(t.toString(), t);
        }
        return ImmutableMap.copyOf(result);
    }
}
