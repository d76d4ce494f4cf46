/*
 * Inspects each incoming JSON message and runs the Lifecycle once when its event_type text equals
 * the SDK diagnostic request value. Every other message, including one with no event_type, is
 * ignored.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.jackson.databind.JsonNode;

public class DiagnosticRequestHandler implements MessageHandler {
  private final Lifecycle listener;

  private DiagnosticRequestHandler(final Lifecycle listener) {
    this.listener = listener;
  }

  public static DiagnosticRequestHandler create(final Lifecycle listener) {
    return new DiagnosticRequestHandler(listener);
  }

  @Override
  public void handle(final JsonNode message) {
    if (isDiagnosticRequest(message)) {
      listener.runOnce();
    }
  }

  private boolean isDiagnosticRequest(final JsonNode message) {
    // get returns null when the field is absent, so the null check is needed. A present non-text
    // node is compared by its asText form.
    final JsonNode eventType = message.get("event_type");
    if (eventType != null) {
      return EventType.SDK_DIAGNOSTIC_REQUEST.getValue().equals(eventType.asText());
    } else {
      return false;
    }
  }
}
