/*
 * Makes a fresh random UUID string for each id created on the device.
 */
package io.foxtrot.android.sdk.models;

import java.util.UUID;

/**
 * Client-side ids for locally created rows (routes, waypoints, attempts, snapshots, operations):
 * a random UUID in its 36-character text form.
 */
public final class IdGenerator {

  private IdGenerator() {
  }

  public static String generate() {
    return UUID.randomUUID().toString();
  }

  /**
   * Gives the same result as generate, a new value on each call.
   */
  public static String generateId() {
    return generate();
  }
}
