/*
 * Holds a TimestampedKey, a sequence number, a label and a time in final fields. Instances come
 * only from the static of factory, since the constructor is private. Equality and hashing use all
 * four fields through Guava's null-tolerant helpers.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.deps.google.guava.base.Objects;

import org.joda.time.DateTime;

public final class RouteKey {
  private final TimestampedKey model;
  private final int sequence;
  private final String label;
  private final DateTime time;

  private RouteKey(TimestampedKey model, int sequence, String label, DateTime time) {
    this.model = model;
    this.sequence = sequence;
    this.label = label;
    this.time = time;
  }

  public static RouteKey of(TimestampedKey model, int sequence, String label, DateTime time) {
    return new RouteKey(model, sequence, label, time);
  }

  public TimestampedKey getModel() {
    return model;
  }

  public int getSequence() {
    return sequence;
  }

  public String getLabel() {
    return label;
  }

  public DateTime getTime() {
    return time;
  }

  /**
   * Two keys match only when all four fields match. Objects.equal treats two nulls as equal, so
   * keys with a null label or time can still match each other.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof RouteKey)) return false;
    RouteKey that = (RouteKey)o;
    return Objects.equal(model, that.model) &&
        Objects.equal(sequence, that.sequence) &&
        Objects.equal(label, that.label) &&
        Objects.equal(time, that.time);
  }

  /**
   * Built from the same four fields as equals, so equal keys give equal hash codes; the int
   * sequence is boxed for the varargs call.
   */
  @Override public int hashCode() {
    return Objects.hashCode(model, sequence, label, time);
  }
}
