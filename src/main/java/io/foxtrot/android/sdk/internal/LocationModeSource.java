package io.foxtrot.android.sdk.internal;

/**
 * Interface for a utility that can provide information about the system's location settings.
 */
public interface LocationModeSource {

  /**
   * Gets a human friendly location mode name.
   *
   * @return String representing the current location mode.
   */
  String getModeName();

  /**
   * Returns true if location services are enabled. All location modes except LOCATION_MODE_OFF are considered enabled.
   *
   * @return boolean indicating whether location is enabled.
   */
  boolean isLocationEnabled();
}
