/*
 * Holds one analytics event as a name, an attribute map and an optional timestamp, built through a
 * static factory that wraps the timestamp.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Optional;

import java.util.Map;

public class AnalyticsEvent {
  private final String eventName;
  private final Map<String, Object> attributes;
  private final Optional<Long> timestampMillis;

  AnalyticsEvent(String eventName, Map<String, Object> attributes, Optional<Long> timestampMillis) {
    this.eventName = eventName;
    this.attributes = attributes;
    this.timestampMillis = timestampMillis;
  }


  /**
   * A null timestampMillis becomes an empty Optional instead of failing.
   */
  public static AnalyticsEvent of(String eventName, Map<String, Object> attributes, Long timestampMillis) {
    return new AnalyticsEvent(eventName, attributes, Optional.ofNullable(timestampMillis));
  }
}
