/*
 * Keeps one location reading in private shared preferences. saveLocation turns the reading into
 * JSON text with RouteJson, and find parses that text back. find returns an empty Optional until
 * something has been saved.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import io.foxtrot.common.core.models.LocationReading;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.gson.JsonParser;

public class CachedLocationStore implements CurrentProvider {

  private final SharedPreferences preferences;

  private CachedLocationStore(Context context) {
    preferences = context.getSharedPreferences("cached-location-pef", Context.MODE_PRIVATE);
  }

  public static CachedLocationStore create(Context context) {
    return new CachedLocationStore(context);
  }

  @Override
  public Optional<LocationReading> find() {
    String locationJson = preferences.getString("cached-location", null);
    if (locationJson == null) {
      return Optional.empty();
    }

    return Optional.of(RouteJson.sampleFromJson(new JsonParser().parse(locationJson).getAsJsonObject()));
  }

  public void saveLocation(LocationReading location) {
    // Overwrites the single key, so find only ever returns the latest reading saved; apply writes
    // to disk in the background.
    preferences.edit().putString("cached-location", RouteJson.sampleToJson(location).toString()).apply();
  }
}
