/*
 * Marker type with no state; instances come only from create(), since the constructor is private.
 */
package io.foxtrot.android.sdk.internal;

public class LocationDefaults implements Marker {
  private LocationDefaults() {
  }
  public static LocationDefaults create() {
    return new LocationDefaults();
  }
}
