/*
 * Lets queue code read an operation and record a failed attempt through incNumRetry without
 * knowing how it is stored; FlowPendingOperation is the table-backed form, and its copy method
 * accepts any implementation.
 */
package io.foxtrot.android.sdk.operations.models;

import io.foxtrot.deps.google.gson.JsonObject;

/**
 * A queued operation: its id, its name (a RouteOperation value) and version, the queue group it
 * runs in, the owner's auth token and the parameters as JSON, and how often it has failed.
 */
public interface Operation {

  String getId();

  String getOperation();

  Integer getVersion();

  String getQueueGroup();

  JsonObject getAuthToken();

  JsonObject getParameters();

  Integer getNumRetry();

  void incNumRetry();

  /**
   * Everything except the parameters and the auth token, for logs.
   */
  String minimalToString();
}
