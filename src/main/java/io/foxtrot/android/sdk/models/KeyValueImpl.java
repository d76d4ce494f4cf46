/*
 * Immutable key and value pair that is built only through create, which keeps both values as
 * given.
 */
package io.foxtrot.android.sdk.models;

/**
 * Returned by the settings stores' put: the key and value just written. No null checks.
 */
public final class KeyValueImpl implements KeyValue {

  /**
   * Both fields are final, so a pair never changes after create.
   */
  private final String key;
  private final String value;

  private KeyValueImpl(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public static KeyValueImpl create(String key, String value) {
    return new KeyValueImpl(key, value);
  }

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public String getValue() {
    return value;
  }
}
