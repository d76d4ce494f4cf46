/*
 * Loads a Typesafe Config from an Android raw resource, layers an optional second resource over
 * it, and answers typed lookups from the merged result. One holder is cached per pair of resource
 * ids in a static concurrent map, so getInstance returns the same object for repeated calls with
 * the same pair. The merged config is kept as a fixed fallback. The current config sits in an
 * AtomicReference that overrideWith replaces, and every getter reads that current reference.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.content.res.Resources;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Charsets;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.collect.MapMaker;
import io.foxtrot.deps.google.guava.io.CharStreams;
import io.foxtrot.deps.typesafe.config.Config;
import io.foxtrot.deps.typesafe.config.ConfigFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

public class ConfigHolder implements KeyValueReader {

  private final AtomicReference<Config> currentConfig;
  private final Config fallbackConfig;
  /**
   * Keyed by the pair (base resource id, override resource id).
   */
  private final static ConcurrentMap<IndexedStreams.Pair2<Integer, Integer>, ConfigHolder> instances = new MapMaker().makeMap();

  private ConfigHolder(Context context, int configResourceId, int overrideResourceId) {
    try {

      // The base resource must exist: a missing one gives an empty Optional, and get() then throws
      // instead of yielding a default.
      final Config defaultConfig = loadConfig(context, configResourceId).get();

      final Optional<Config> overrideConfig = loadConfig(context, overrideResourceId);
      // withFallback keeps the override's values and fills absent paths from the base; with no
      // override resource the base is used as is.
      final Config mergedConfig = overrideConfig.map((ovrConfig) -> mergeConfig(defaultConfig, ovrConfig))
          .orElse(defaultConfig);

      currentConfig = new AtomicReference<>(mergedConfig);
      // The same merged config is both the starting current value and the fixed base that
      // overrideWith layers onto, so overrides never pile up.
      fallbackConfig = mergedConfig;

    } catch (IOException e) {
      // Read failures are rethrown unchecked, so getInstance fails with a RuntimeException when a
      // resource cannot be read.
      throw new RuntimeException(e);
    }

  }

  private static Config mergeConfig(Config baseConfig, Config overrideConfig) {
    return overrideConfig.withFallback(baseConfig);
  }

  private Optional<Config> loadConfig(Context applicationContext, int configResourceId)
      throws IOException {

    try {
      final Resources resources = applicationContext.getResources();
      return Optional.of(
          ConfigFactory.parseString(
              CharStreams.toString(
                  new InputStreamReader(
                      resources.openRawResource(configResourceId),
                      Charsets.UTF_8)))
      );
    } catch (Resources.NotFoundException notFound) {
      return Optional.empty(); // missing resource yields no config
    }
  }

  public static ConfigHolder getInstance(Context applicationContext, int base, int overrides) {
    final IndexedStreams.Pair2<Integer, Integer> key = IndexedStreams.Pair2.of(base, overrides);
    // Two threads may both miss here and each build a holder; putIfAbsent keeps the first one, and
    // the final get returns that one to both.
    if (instances.containsKey(key)) {
      return instances.get(key);
    }

    instances.putIfAbsent(
        key,
        new ConfigHolder(
            applicationContext,
            base,
            overrides));

    return instances.get(key);
  }

  /**
   * Override config with given values.
   *
   * @param overrides Parameter override.
   */
  public void overrideWith(Map<String, Object> overrides) {
    final Config overrideConfig = ConfigFactory.parseMap(overrides);
    // Layers onto fallbackConfig, not onto the current config, so each call replaces earlier
    // overrides: overriding {a:1} and then {b:2} leaves a at its resource value.
    final Config updatedConfig = overrideConfig.withFallback(fallbackConfig);
    currentConfig.set(updatedConfig);
  }

  @Override
  public String getString2(String key) {
    return getConfig().getString(key);
  }

  public Config getConfig() {
    return currentConfig.get();
  }

  @Override
  public Integer getInteger(String key) {
    return getConfig().getInt(key);
  }

  @Override
  public Long getLong2(String key) {
    return getConfig().getLong(key);
  }

  @Override
  public Boolean getBoolean2(String key) {
    return getConfig().getBoolean(key);
  }

  @Override
  public Optional<Boolean> getOptionalBoolean(String key) {
    // A missing path gives an empty Optional instead of the exception the other getters raise.
    return getConfig().hasPath(key)
        ? Optional.of(getConfig().getBoolean(key))
        : Optional.empty();
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof ConfigHolder)) return false;
    final ConfigHolder that = (ConfigHolder) other;
    // Equality covers both the fixed base and the current snapshot, so equals and hashCode change
    // after overrideWith.
    return Objects.equal(this.fallbackConfig, that.fallbackConfig) &&
        Objects.equal(this.currentConfig.get(), that.currentConfig.get());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(fallbackConfig, currentConfig.get());
  }
}
