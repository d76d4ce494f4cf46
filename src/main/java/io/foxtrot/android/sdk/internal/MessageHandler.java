/*
 * Callback for one decoded pub/sub message, delivered as a Jackson JsonNode tree.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.jackson.databind.JsonNode;

public interface MessageHandler {
    void handle(JsonNode message);
}
