/*
 * Read-only view of one stored setting, as a store returns it.
 */
package io.foxtrot.android.sdk.models;

/**
 * A stored setting: the key and the value written under it.
 */
public interface KeyValue {

  String getKey();

  String getValue();
}
