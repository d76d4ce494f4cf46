package io.foxtrot.android.sdk;

import android.os.Build;

/**
 * A utility class for version checking.
 */
public final class SdkVersion {
  /**
   * Returns whether we're running on this version of the Android SDK or higher.
   *
   * @param sdkInt One of {@link android.os.Build.VERSION_CODES}
   */
  public static boolean isAtLeastSdk(int sdkInt) {
    // For example, isAtLeastSdk(26) is true on API 26 and above, false on 25.
    return Build.VERSION.SDK_INT >= sdkInt;
  }
}
