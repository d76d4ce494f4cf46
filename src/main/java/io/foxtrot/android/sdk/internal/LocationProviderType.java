/*
 * Names the location sources the library can be configured with, and parses them from
 * configuration text (either one name or a comma-separated list) into an immutable set.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.base.Splitter;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Relevant Android LocationManager providers supported by this library.
 */
public enum LocationProviderType {
  PASSIVE("passive"),
  PLAY("play"),
  NETWORK("network"),
  SAT("sat");

  public static Set<LocationProviderType> allProviders = ImmutableSet.of(PASSIVE, PLAY, NETWORK, SAT);

  private final static Map<String, LocationProviderType> byName =
      EnumMaps.indexByName(LocationProviderType.class);

  private final String providerName;

  LocationProviderType(String providerName) {
    this.providerName = providerName;
  }

  /**
   * The input is upper-cased with Locale.ROOT so the result does not depend on the device locale;
   * a null name throws inside the try and yields PLAY.
   */
  public static LocationProviderType parse(String name) {
    try {
      return byName.get(name.toUpperCase(Locale.ROOT));
    } catch (Exception e) {
      return PLAY;
    }
  }

  public static Set<LocationProviderType> parseList(String s) {
    // A null list gives an empty set, so no provider counts as enabled.
    if (s == null) {
      return Collections.emptySet();
    }

    // Pieces are trimmed, so "sat, play" passes "play" to parse. Repeated entries collapse
    // through distinct().
    return Stream.of(Splitter.on(",").trimResults().split(s))
        .map(LocationProviderType::parse)
        .distinct()
        .collect(ListCollector.toImmutableSet());
  }
}
