package io.foxtrot.android.sdk.location;

import android.content.Context;
import android.content.SharedPreferences;

import io.foxtrot.deps.annimon.stream.Optional;

/**
 * The auth token of the driver whose location is being tracked, kept in its own preferences file
 * so that receivers woken without the SDK graph know whom a fix belongs to. Empty until
 * LocationBroadcaster publishes one, and again once the driver logs out.
 */
public final class LocationSource {
  private static final String PREFS_NAME = "foxtrot-location-source";
  private static final String KEY_AUTH_TOKEN = "auth_token";

  private LocationSource() {
  }

  public static Optional<String> load(Context context) {
    return Optional.ofNullable(prefs(context).getString(KEY_AUTH_TOKEN, null));
  }

  static void save(Context context, String authToken) {
    prefs(context).edit().putString(KEY_AUTH_TOKEN, authToken).apply();
  }

  public static void clear(Context context) {
    prefs(context).edit().remove(KEY_AUTH_TOKEN).apply();
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }
}
