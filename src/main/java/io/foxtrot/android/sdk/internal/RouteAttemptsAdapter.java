/*
 * Converts an Envelope (a route id with a multimap of attempts that carry optional operating
 * hours) to and from JSON. Each attempt is written and read with DeliveryAttemptsAdapter's
 * per-attempt methods, so it has every receipt attempt field plus one operating_hours field. That
 * field is either {start, end} in milliseconds or JSON null. The outer object has the same
 * route_id and attempts shape as a receipt.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.route.RouteWithOperatingHours;
import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.common.core.models.route.AttemptWithOperatingHours;
import io.foxtrot.common.core.models.route.DeliveryAttemptRecord;
import io.foxtrot.common.core.models.route.OperatingHours;
import io.foxtrot.android.sdk.operations.models.Envelope;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.gson.JsonArray;
import io.foxtrot.deps.google.gson.JsonDeserializationContext;
import io.foxtrot.deps.google.gson.JsonDeserializer;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonNull;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.gson.JsonParseException;
import io.foxtrot.deps.google.gson.JsonSerializationContext;
import io.foxtrot.deps.google.gson.JsonSerializer;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.ImmutableMultimap;

import java.lang.reflect.Type;
import java.util.Map;

import org.joda.time.DateTime;

public final class RouteAttemptsAdapter implements JsonDeserializer, JsonSerializer {
    /**
     * DeliveryAttemptsAdapter has no fields, so one static instance serves all calls.
     */
    private static final DeliveryAttemptsAdapter deliveryAttemptsAdapter = new DeliveryAttemptsAdapter();

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        return deserializeAttempts(json, type, context);
    }

    @Override
    public JsonElement serialize(Object object, Type type, JsonSerializationContext context) {
        // Any object that is not an Envelope fails this cast with a ClassCastException.
        Envelope envelope = (Envelope) object;
        return serializeAttempts(envelope, type, context);
    }

    public JsonElement serializeAttempts(Envelope envelope, Type type, JsonSerializationContext jsonSerializationContext) {
        final JsonArray attemptArray = new JsonArray();
        Stream.of(envelope.getAttempts().entries())
                .forEach(e -> addAttempt(attemptArray, e));

        return GsonUtils.toJsonObject(ImmutableMap.of("route_id", envelope.getRouteId(), "attempts", attemptArray));
    }

    private void addAttempt(JsonArray deliveryArray, Map.Entry<TimestampedKey, AttemptWithOperatingHours> attemptEntry) {


        final TimestampedKey deliveryId = attemptEntry.getKey();
        final AttemptWithOperatingHours attemptWithHours = attemptEntry.getValue();

        // An AttemptWithOperatingHours is accepted where a DeliveryAttemptRecord is expected, so
        // the base fields are written exactly as for a receipt attempt.
        JsonObject deliveryAttemptInfo = deliveryAttemptsAdapter.serializeAttempt(deliveryId, attemptWithHours);

        // Add in corresponding operating hours
        {
            JsonElement operatingHours = serializeOptionalHours(attemptWithHours.getOperatingHours());
            // Always added, as JSON null when there are no hours, because parseOperatingHours
            // expects the key to be present.
            deliveryAttemptInfo.add("operating_hours", operatingHours);
        }

        deliveryArray.add(deliveryAttemptInfo);
    }

    public Envelope deserializeAttempts(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject object = json.getAsJsonObject();
        final String routeId = object.get("route_id").getAsString();
        final ImmutableMultimap.Builder<TimestampedKey, AttemptWithOperatingHours> attempts = ImmutableMultimap.builder();

        Stream.of(object.get("attempts").getAsJsonArray().iterator())
                .forEach(elem -> putAttempt(attempts, elem));

        return Envelope.builder()
                .setRouteId(routeId)
                .setAttempts(attempts.build())
                .build();
    }

    /**
     * The same JSON object is read twice: once for the base attempt and once for operating_hours,
     * which deserializeAttempt never reads.
     */
    private void putAttempt(ImmutableMultimap.Builder<TimestampedKey, AttemptWithOperatingHours> deliveryAttemptMap, JsonElement deliveryAttemptJson) {
        // parse the plain delivery attempt
        IndexedStreams.Pair2<TimestampedKey, DeliveryAttemptRecord> deliveryRequest = deliveryAttemptsAdapter.deserializeAttempt(deliveryAttemptJson.getAsJsonObject());

        // extract operating hours if available
        Optional<OperatingHours> operatingHours = parseOperatingHours(deliveryAttemptJson.getAsJsonObject().get("operating_hours"));

        // combined attempt key and attempt object
        deliveryAttemptMap.put(deliveryRequest.getFirst(), RouteWithOperatingHours.of(deliveryRequest.getSecond(), operatingHours));
    }

    /**
     * hoursObj must be non-null. An absent key makes get return null, and isJsonNull then throws,
     * while an explicit JSON null yields an empty Optional. For example, {"start":1000,"end":5000}
     * becomes hours from 1000 ms to 5000 ms.
     */
    private Optional<OperatingHours> parseOperatingHours(JsonElement hoursObj) {
        if (hoursObj.isJsonNull()) {
            return Optional.empty();
        }

        JsonObject obj = hoursObj.getAsJsonObject();

        long startMillis = obj.get("start").getAsLong();
        long endMillis = obj.get("end").getAsLong();

        DateTime start = Clocks.fromMillis(startMillis);
        DateTime end = Clocks.fromMillis(endMillis);

        OperatingHours hours = OperatingHours.builder()
                .setStart(start)
                .setEnd(end)
                .build();

        return Optional.of(hours);
    }

    /**
     * Writes start and end as epoch milliseconds, the inverse of parseOperatingHours.
     */
    private static JsonElement serializeOperatingHours(OperatingHours hours) {
        return GsonUtils.toJsonObject(ImmutableMap.of(
                "start", hours.getStart().getMillis(),
                "end", hours.getEnd().getMillis()));

    }

    private JsonElement serializeOptionalHours(Optional<OperatingHours> operatingHours) {
        // Empty hours become an explicit JsonNull, so the key is still written and parses back as
        // empty.
        return operatingHours.map(RouteAttemptsAdapter::serializeOperatingHours).orElse(new JsonNull());
    }

}
