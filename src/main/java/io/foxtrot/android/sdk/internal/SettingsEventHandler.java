/*
 * Message handler that calls Broadcaster.notifyFinish whenever a message's event_type is
 * SDK_SETTINGS_CHANGED; all other messages are ignored.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.jackson.databind.JsonNode;

public class SettingsEventHandler implements MessageHandler {
    private final Broadcaster sdkState;

    private SettingsEventHandler(Broadcaster sdkState){
        this.sdkState = sdkState;
    }

    public static SettingsEventHandler create(Broadcaster sdkState){
        return new SettingsEventHandler(sdkState);
    }

    @Override
    public void handle(JsonNode message) {
        if(isSettingsChangedEvent(message)){
            sdkState.notifyFinish();
        }
    }

    private boolean isSettingsChangedEvent(JsonNode message){
        // A missing event_type gives null and the check returns false; the comparison is exact and
        // case-sensitive.
        JsonNode event = message.get("event_type");
        return event != null
            && EventType.SDK_SETTINGS_CHANGED.getValue().equals(event.asText());
    }
}
