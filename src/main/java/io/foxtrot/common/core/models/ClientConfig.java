/*
 * Holds client settings, namely two key strings and a map of further options, as a value object
 * that can only be made through ClientConfigBuilder. The builder collects the three values, and
 * build checks that each one is non-null. The private constructor then copies the map, so the
 * built object is detached from the map given to the builder. Equality, hash code and string form
 * all cover exactly these three fields.
 */
package io.foxtrot.common.core.models;

import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.Maps;

import java.util.Map;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class ClientConfig {

  private final String pubnubSubKey;

  private final String bugsnagKey;

  private final Map<String, Object> config;

  private ClientConfig(String pubnubSubKey, String bugsnagKey, Map<String, Object> config) {
    this.pubnubSubKey = pubnubSubKey;
    this.bugsnagKey = bugsnagKey;
    // Because the map is copied, later changes to the map passed to setConfig do not reach this
    // object. The builder has already rejected a null map, so the copy never receives null.
    this.config = Maps.newHashMap(config);
  }

  public static ClientConfigBuilder builder() {
    return new ClientConfigBuilder();
  }

  public String getPubnubSubKey() {
    return pubnubSubKey;
  }

  public String getBugsnagKey() {
    return bugsnagKey;
  }

  public Map<String, Object> getConfig() {
    return config;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof ClientConfig)) {
      return false;
    }

    ClientConfig that = (ClientConfig) o;

    // The config maps are compared by their contents, so two configs with the same entries are
    // equal whatever order the entries were added in.
    return Objects.equal(pubnubSubKey, that.pubnubSubKey)
      && Objects.equal(bugsnagKey, that.bugsnagKey)
      && Objects.equal(config, that.config);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("pubnubSubKey", pubnubSubKey)
      .add("bugsnagKey", bugsnagKey)
      .add("config", config)
      .toString();
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(pubnubSubKey, bugsnagKey, config);
  }

  public static class ClientConfigBuilder {

    private String pubnubSubKey;
    private String bugsnagKey;
    private Map<String, Object> config;

    private ClientConfigBuilder() { }

    public ClientConfigBuilder setPubnubSubKey(String pubnubSubKey) {
      this.pubnubSubKey = pubnubSubKey;
      return this;
    }

    public ClientConfigBuilder setBugsnagKey(String bugsnagKey) {
      this.bugsnagKey = bugsnagKey;
      return this;
    }

    public ClientConfigBuilder setConfig(Map<String, Object> config) {
      this.config = config;
      return this;
    }

    /**
     * Each call makes a new instance with its own copy of the map, so one builder can be reused. A
     * missing value throws NullPointerException with the named message.
     */
    public ClientConfig build() {
      Preconditions.checkNotNull(pubnubSubKey, "pubnubSubKey cannot be null");
      Preconditions.checkNotNull(bugsnagKey, "bugsnagKey cannot be null");
      Preconditions.checkNotNull(config, "config cannot be null");
      return new ClientConfig(pubnubSubKey, bugsnagKey, config);
    }
  }

}
