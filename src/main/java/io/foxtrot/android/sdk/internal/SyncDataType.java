/*
 * Enumerates four sync data kinds, each carrying a string value equal to its constant name, plus a
 * name-indexed map built at class load.
 */
package io.foxtrot.android.sdk.internal;

import java.util.Map;

public enum SyncDataType {

    LOGS("LOGS"),
    ROUTES("ROUTES"),
    DEVICE_INFO("DEVICE_INFO"),
    SDK_EVENTS("SDK_EVENTS");

    private static final Map<String, SyncDataType> byValue = EnumMaps.indexByName(SyncDataType.class);

    private final String value;

    SyncDataType(String value) { this.value = value; }

    public String getValue() { return value; }
}
