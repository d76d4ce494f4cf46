/*
 * Message handler that logs the delivery delay of each pub/sub message carrying
 * data.event_timestamp. It reads the timestamp, compares it with the current clock in seconds and
 * writes one verbose log line with the event and received times, the delay and the event type.
 * Messages without a readable timestamp are skipped silently.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.jackson.databind.JsonNode;

import java.util.concurrent.TimeUnit;

public class MessageTracker implements MessageHandler {
    private final Marker source;
    private final VerbosityLogger logger;

    private MessageTracker(Marker source, VerbosityLogger logger){
        this.source = source;
        this.logger = logger;
    }

    public static MessageTracker create(Marker source, VerbosityLogger logger){
        return new MessageTracker(source, logger);
    }

    @Override
    public void handle(JsonNode message) {
        // Nothing is logged when the timestamp cannot be extracted.
        extractTimestamp(message).ifPresent(timeStamp -> logTrackedMessage(message, timeStamp));
    }

    private void logTrackedMessage(JsonNode message, Long timeStamp){
        // The current time is converted from milliseconds to seconds, so event_timestamp is
        // treated as seconds: now at 125000 ms gives 125, and an event_timestamp of 120 gives a
        // delay of 5.
        long nowSeconds = TimeUnit.MILLISECONDS.toSeconds(Clocks.now().getMillis());
        long delay = nowSeconds - timeStamp;

        logger.verbose("Pub Sub Message Tracked: " + ImmutableMap.of(
            "event_timestamp", timeStamp,
            "received_timestamp", nowSeconds,
            "delay", delay,
            "type", extractEventType(message)
        ).toString());
    }

    /**
     * Returns empty when data or data.event_timestamp is missing, or when any exception is thrown
     * while reading. A present but non-numeric value goes through Jackson's asLong and yields 0
     * rather than empty.
     */
    private Optional<Long> extractTimestamp(JsonNode message){
        try{
            if(message.has("data")){
                JsonNode data = message.get("data");
                if(data.has("event_timestamp")){
                    return Optional.of(data.get("event_timestamp").asLong());
                }
            }
        }catch (Exception x){
            return Optional.empty();
        }

        return Optional.empty();
    }

    private String extractEventType(JsonNode message){
        try{
            // A missing event_type makes get return null, and the resulting exception is caught so
            // the type becomes unknown; a present null-valued node also falls back to unknown
            // through asText's default.
            return message.get("event_type").asText("unknown");
        }catch (Exception x){
            return "unknown";
        }
    }
}
