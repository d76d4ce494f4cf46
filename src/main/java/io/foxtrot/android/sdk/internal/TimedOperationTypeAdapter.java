/*
 * Converts a TimestampedLeId to and from a JSON object that holds the id under "le_id" and the
 * time under "start_time". The id's JSON form comes from ModelGson.deliveryIdToJson on write and
 * ModelGson.parseDeliveryId on read, so both directions depend on those helpers agreeing.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.operations.models.TimestampedLeId;
import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.deps.google.gson.JsonDeserializationContext;
import io.foxtrot.deps.google.gson.JsonDeserializer;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.gson.JsonParseException;
import io.foxtrot.deps.google.gson.JsonSerializationContext;
import io.foxtrot.deps.google.gson.JsonSerializer;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

public class TimedOperationTypeAdapter implements JsonDeserializer, JsonSerializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) throws JsonParseException {
        return readTimedOperation(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object argument, Type typeOfArgument, JsonSerializationContext context) {
        return writeTimedOperation((TimestampedLeId) argument, typeOfArgument, context);
    }

    public TimestampedLeId readTimedOperation(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jTimedOperation = json.getAsJsonObject();

        TimestampedKey leId = ModelGson.parseDeliveryId(jTimedOperation.getAsJsonObject("le_id"));
        // start_time must be a number of epoch milliseconds. If the key is missing, get returns
        // null and getAsLong throws a NullPointerException. Joda's new DateTime(long) places the
        // instant in the default time zone.
        Long startTime = jTimedOperation.get("start_time").getAsLong();

        return TimestampedLeId.builder()
                .setLeId(leId)
                .setTimestamp(new DateTime(startTime))
                .build();
    }

    /**
     * Keys match readTimedOperation. The DateTime is handed to GsonUtils.toJsonObject as is.
     */
    public JsonElement writeTimedOperation(TimestampedLeId timedOperation, Type type, JsonSerializationContext context) {
        // readTimedOperation reads start_time with getAsLong, so the form GsonUtils.toJsonObject
        // gives a DateTime must be one that getAsLong accepts for a round trip to work.
        return GsonUtils.toJsonObject(
                ImmutableMap.of(
                        "le_id",
                        ModelGson.deliveryIdToJson(timedOperation.getLeId()),
                        "start_time",
                        timedOperation.getTimestamp()
                )
        );
    }
}
