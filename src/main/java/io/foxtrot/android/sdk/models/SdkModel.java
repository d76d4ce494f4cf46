/*
 * Reads and writes the SDK's stored state through a SettingsStore. The client config is turned
 * into JSON text on write and parsed back on read, and the refresh time is kept as decimal text.
 * Each value lives under its own fixed key, so a write replaces the one stored before it.
 */
package io.foxtrot.android.sdk.models;

import io.foxtrot.android.sdk.internal.GsonUtils;
import io.foxtrot.android.sdk.internal.SettingsStore;
import io.foxtrot.common.core.models.ClientConfig;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

/**
 * The SDK's persisted state kept in a SettingsStore: the client config last received from the
 * server (in the server's {keys, config} shape, so it is read back the way it was parsed) and the
 * time of the last driver refresh.
 */
public final class SdkModel {

  private static final String CLIENT_CONFIG_KEY = "client_config";
  private static final String LAST_REFRESH_MILLIS_KEY = "last_refresh_millis";

  private final SettingsStore store;

  private SdkModel(SettingsStore store) {
    this.store = store;
  }

  public static SdkModel create(SettingsStore store) {
    return new SdkModel(store);
  }

  public Optional<ClientConfig> getClientConfig() {
    // Empty when nothing is stored under the key; otherwise the stored text is parsed, so text
    // written by setSettings reads back as an equal config.
    return store.get(CLIENT_CONFIG_KEY).map(SdkModel::clientConfigFromJson);
  }

  public Optional<ClientConfig> getSettings() {
    return getClientConfig();
  }

  public void setSettings(ClientConfig settings) {
    store.put(CLIENT_CONFIG_KEY, GsonUtils.toJsonString(clientConfigToJson(settings)));
  }

  /**
   * 0 when no refresh was stored yet.
   */
  public long getLastRefreshMillis() {
    // Stored text that is not a decimal long makes parseLong throw instead of falling back to 0.
    return store.get(LAST_REFRESH_MILLIS_KEY).map(Long::parseLong).orElse(0L);
  }

  public void setLastRefreshMillis(long millis) {
    store.put(LAST_REFRESH_MILLIS_KEY, String.valueOf(millis));
  }

  private static JsonObject clientConfigToJson(ClientConfig config) {
    // The config and both keys must be non-null, because ImmutableMap.of rejects null values.
    return GsonUtils.toJsonObject(ImmutableMap.<String, Object>of(
        "keys", ImmutableMap.of(
            "pubnub_sub_key", config.getPubnubSubKey(),
            "bugsnag_key", config.getBugsnagKey()),
        "config", config.getConfig()));
  }

  private static ClientConfig clientConfigFromJson(String text) {
    JsonObject json = GsonUtils.parseObject(text);
    // Expects the keys and config objects that clientConfigToJson writes; if either is missing,
    // this line or the ones below fail.
    JsonObject keys = json.getAsJsonObject("keys");
    return ClientConfig.builder()
        .setPubnubSubKey(keys.get("pubnub_sub_key").getAsString())
        .setBugsnagKey(keys.get("bugsnag_key").getAsString())
        .setConfig(GsonUtils.toMap(json.getAsJsonObject("config")))
        .build();
  }
}
