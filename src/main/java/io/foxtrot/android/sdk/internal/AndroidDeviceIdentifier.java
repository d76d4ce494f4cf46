/*
 * Returns the device's Android ID by reading the secure settings value through the content
 * resolver of the Context given to the factory method.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.provider.Settings;

public class AndroidDeviceIdentifier implements DeviceIdentifier {
  private Context context;

  private AndroidDeviceIdentifier(final Context context) {
    this.context = context;
  }

  public static AndroidDeviceIdentifier create(final Context context) {
    return new AndroidDeviceIdentifier(context);
  }

  @Override
  public String getAndroidId() {
    // The value is looked up again on every call and is not cached.
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
}
