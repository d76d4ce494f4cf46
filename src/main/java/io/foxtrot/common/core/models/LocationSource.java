/*
 * Lists the three location sources a reading can name, each holding a value string equal to its
 * constant name, plus a lookup from strings.
 */
package io.foxtrot.common.core.models;

import io.foxtrot.android.sdk.internal.EnumMaps;

import java.util.Map;

import javax.annotation.Nonnull;

public enum LocationSource {

  ANDROID("ANDROID"),

  ANDROID_NETWORK("ANDROID_NETWORK"),

  ANDROID_GPS("ANDROID_GPS");

  private static final Map<String, LocationSource> LOOKUP = EnumMaps.indexByName(LocationSource.class);

  private final String value;

  LocationSource(String value) {
    this.value = value;
  }

  @Nonnull
  public String getValue() {
    return value;
  }

  /**
   * Returns whatever LOOKUP holds for the value. ANDROID is the fallback only when the lookup
   * throws.
   */
  public static LocationSource fromValue(String value) {
    try {
      return LOOKUP.get(value);
    } catch (Exception ignored) {
      return ANDROID;
    }

  }

}
