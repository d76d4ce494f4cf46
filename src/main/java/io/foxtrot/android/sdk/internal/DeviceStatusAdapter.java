/*
 * Gson adapter that turns a DeviceInfoHolder into one JSON object with eleven keys and back again.
 * Reading builds a DeviceInfo2 from eight keys, wraps it with three more string keys into a
 * DeviceInfo, and wraps that in a DeviceInfoHolder. Writing reads all eleven values straight from
 * the DeviceInfo getters.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.operations.models.DeviceInfoHolder;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.gson.JsonDeserializationContext;
import io.foxtrot.deps.google.gson.JsonDeserializer;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.gson.JsonParseException;
import io.foxtrot.deps.google.gson.JsonSerializationContext;
import io.foxtrot.deps.google.gson.JsonSerializer;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import java.lang.reflect.Type;

/**
 * Flattens DeviceInfoHolder, DeviceInfo and DeviceInfo2 into one flat JSON object, and
 * rebuilds that nesting when reading. The key set in the reader and the writer must match.
 */
public final class DeviceStatusAdapter implements JsonDeserializer, JsonSerializer {
  /**
   * Gson calls this untyped entry point, which only forwards to the typed reader.
   */
  @Override
  public Object deserialize(final JsonElement json, final Type typeOfT,
                            final JsonDeserializationContext context) throws JsonParseException {
    return readDeviceStatus(json, typeOfT, context);
  }

  @SuppressWarnings("unused")
  public DeviceInfoHolder readDeviceStatus(final JsonElement json, final Type typeOfT,
                                           final JsonDeserializationContext context) throws JsonParseException {
    // getAsJsonObject throws IllegalStateException when the element is not a JSON object.
    final JsonObject deviceInfo = json.getAsJsonObject();

    // get returns null for an absent key, so every key here except extra is required: a missing
    // carrier makes getAsString throw NullPointerException. extra is the only optional key,
    // because Optional.ofNullable turns a null result from GsonUtils.getJsonObject into an empty
    // Optional.
    final DeviceInfo2 deviceInfo2 = DeviceInfo2
        .builder()
        .setInstallationNonce(deviceInfo.get("installation_nonce").getAsInt())
        .setLocationServicesEnabled(deviceInfo.get("location_services_enabled").getAsBoolean())
        .setNotificationsEnabled(deviceInfo.get("notifications_enabled").getAsBoolean())
        .setWifiEnabled(deviceInfo.get("wifi_enabled").getAsBoolean())
        .setCarrier(deviceInfo.get("carrier").getAsString())
        .setOsVersion(deviceInfo.get("os_version").getAsString())
        .setDeviceModel(deviceInfo.get("device_model").getAsString())
        .setExtra(Optional.ofNullable(GsonUtils.getJsonObject(deviceInfo, "extra")))
        .build();

    // These three keys are read as strings, so api_level must be written as a string or a
    // string-readable primitive. For example, 33 reads as "33".
    final DeviceInfo deviceInfoRecord = DeviceInfo
        .builder2()
        .setDeviceInfo(deviceInfo2)
        .setApiLevel(deviceInfo.get("api_level").getAsString())
        .setDeviceBrand(deviceInfo.get("device_brand").getAsString())
        .setGooglePlayServicesVersion(deviceInfo.get("google_play_services_version").getAsString())
        .build();

    return DeviceInfoHolder
        .builder()
        .setDeviceInfo(deviceInfoRecord)
        .build();
  }

  @Override
  public JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
    // The cast throws ClassCastException if Gson passes any object that is not a DeviceInfoHolder.
    return writeDeviceStatus((DeviceInfoHolder) src, typeOfSrc, context);
  }

  @SuppressWarnings("unused")
  public JsonElement writeDeviceStatus(final DeviceInfoHolder src, final Type typeOfSrc,
                                       final JsonSerializationContext context) {
    final DeviceInfo deviceInfo = src.getDeviceInfo();
    // Guava's ImmutableMap.Builder rejects null values, so a null from any getter, such as
    // getCarrier, makes put throw NullPointerException. A repeated key would make build() throw.
    // These key strings must match the reader exactly, or a round trip fails on the missing key.
    final ImmutableMap.Builder<String, Object> map = ImmutableMap.<String, Object>builder()
        .put("installation_nonce", deviceInfo.getInstallationNonce())
        .put("location_services_enabled", deviceInfo.isLocationServicesEnabled())
        .put("notifications_enabled", deviceInfo.isNotificationsEnabled())
        .put("wifi_enabled", deviceInfo.isWifiEnabled())
        .put("carrier", deviceInfo.getCarrier())
        .put("os_version", deviceInfo.getOsVersion())
        .put("device_model", deviceInfo.getDeviceModel())
        .put("extra", GsonUtils.optionalToValue(deviceInfo.getExtra()))
        .put("api_level", deviceInfo.getApiLevel())
        .put("device_brand", deviceInfo.getDeviceBrand())
        .put("google_play_services_version", deviceInfo.getGooglePlayServicesVersion());
    return GsonUtils.toJsonObject(map.build());
  }
}
