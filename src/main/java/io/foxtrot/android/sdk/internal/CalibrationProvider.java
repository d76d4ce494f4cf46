/*
 * Declares a single accessor that yields a calibration Marker.
 */
package io.foxtrot.android.sdk.internal;

public interface CalibrationProvider {
  Marker getCalibration();
}
