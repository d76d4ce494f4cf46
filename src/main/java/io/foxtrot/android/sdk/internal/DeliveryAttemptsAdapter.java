/*
 * Converts a Receipt (a route id plus a multimap from delivery key to delivery attempts) to and
 * from JSON shaped as {route_id, attempts:[...]}. Serialization walks every multimap entry and
 * turns each one into a flat attempt object through serializeAttempt. Deserialization parses each
 * array element with deserializeAttempt and rebuilds an immutable multimap. The two single-attempt
 * methods are package-visible, so other adapters can reuse the same per-attempt layout and add
 * fields to it. Every field name written on one side is the name read on the other.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.route.FlowDeliveryAttempt;
import io.foxtrot.android.sdk.operations.models.Receipt;
import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.common.core.models.route.DeliveryAttemptRecord;
import io.foxtrot.common.core.models.route.DeliveryCode;
import io.foxtrot.common.core.models.route.DeliveryStatus;
import io.foxtrot.common.core.models.route.version.RouteVersion;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.gson.JsonArray;
import io.foxtrot.deps.google.gson.JsonDeserializationContext;
import io.foxtrot.deps.google.gson.JsonDeserializer;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.gson.JsonParseException;
import io.foxtrot.deps.google.gson.JsonSerializationContext;
import io.foxtrot.deps.google.gson.JsonSerializer;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.ImmutableMultimap;

import java.lang.reflect.Type;
import java.util.Map;

public final class DeliveryAttemptsAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        // Always yields a Receipt, whatever type Gson passes in.
        return deserializeAttempts(json, type, context);
    }

    @Override
    public JsonElement serialize(Object object, Type type, JsonSerializationContext context) {
        // Any object that is not a Receipt fails this cast with a ClassCastException.
        Receipt receipt = (Receipt) object;
        return serializeAttempts(receipt, type, context);
    }

    public JsonElement serializeAttempts(Receipt receipt, Type type, JsonSerializationContext jsonSerializationContext) {
        final JsonArray attemptArray = new JsonArray();
        // entries() yields one pair per attempt, so a delivery key with two attempts becomes two
        // array elements that share the same delivery_id.
        Stream.of(receipt.getAttempts().entries())
                .forEach(e -> addAttempt(attemptArray, e));

        return GsonUtils.toJsonObject(ImmutableMap.of("route_id", receipt.getRouteId(), "attempts", attemptArray));
    }

    private void addAttempt(JsonArray deliveryArray, Map.Entry<TimestampedKey, DeliveryAttemptRecord> attemptEntry) {
        deliveryArray.add(serializeAttempt(attemptEntry.getKey(), attemptEntry.getValue()));
    }

    public Receipt deserializeAttempts(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject object = json.getAsJsonObject();
        // JsonObject.get returns null for an absent field, so a missing route_id or attempts field
        // ends in a NullPointerException rather than an empty receipt.
        final String routeId = object.get("route_id").getAsString();
        final ImmutableMultimap.Builder<TimestampedKey, DeliveryAttemptRecord> attempts = ImmutableMultimap.builder();

        // Elements are put in array order; repeated delivery ids are kept as several values under
        // one key, not merged.
        Stream.of(object.get("attempts").getAsJsonArray().iterator())
                .forEach(elem -> putAttempt(attempts, elem));

        return Receipt.builder()
                .setRouteId(routeId)
                .setAttempts(attempts.build())
                .build();
    }

    private void putAttempt(ImmutableMultimap.Builder<TimestampedKey, DeliveryAttemptRecord> deliveryAttemptMap, JsonElement deliveryAttemptJson) {
        IndexedStreams.Pair2<TimestampedKey, DeliveryAttemptRecord> deliveryRequest = deserializeAttempt(deliveryAttemptJson.getAsJsonObject());
        deliveryAttemptMap.put(deliveryRequest.getFirst(), deliveryRequest.getSecond());
    }

    JsonObject serializeAttempt(TimestampedKey deliveryId, DeliveryAttemptRecord deliveryAttempt) {
        // Absent values stay Java null until nullToJsonNull turns them into explicit JSON nulls,
        // so each optional field is still written as a key.
        JsonObject location = deliveryAttempt.getLocation().map(RouteTypeAdapter::locationToJson).orElse(null);
        Optional deliveryCodeMap = Optional.ofNullable(deliveryAttempt.getDeliveryCode())
                .map(DeliveryAttemptsAdapter::serializeDeliveryCode);
        Optional visibleRouteVersion = Optional.ofNullable(deliveryAttempt.getVisibleRouteVersion())
                .map(RouteVersion::getValue);

        // The attempt id and its fox id are packed into a TimestampedKey, so they share
        // delivery_id's JSON shape, and deserializeAttempt reads both back with parseDeliveryId.
        // The timestamp is written as the epoch milliseconds from getMillis, and the status as its
        // toString text.
        return GsonUtils.toJsonObject(ImmutableMap.<String, Object>builder()
                .put("delivery_id", ModelGson.deliveryIdToJson(deliveryId))
                .put("id", ModelGson.deliveryIdToJson(TimestampedKey.create(deliveryAttempt.getId(), Optional.ofNullable(deliveryAttempt.getFoxId()))))
                .put("timestamp", deliveryAttempt.getTimestamp().getMillis())
                .put("location", GsonUtils.nullToJsonNull((Object) location))
                .put("notes", GsonUtils.nullToJsonNull(deliveryAttempt.getNotes()))
                .put("delivery_code", GsonUtils.nullToJsonNull(deliveryCodeMap.orElse(null)))
                .put("status", deliveryAttempt.getStatus().toString())
                .put("is_valid", deliveryAttempt.isValid())
                .put("route_version", deliveryAttempt.routeVersion())
                .put("visible_route_version", GsonUtils.nullToJsonNull(visibleRouteVersion.orElse(null)))
                .put("quantity", GsonUtils.nullToJsonNull(deliveryAttempt.getQuantity()))
                .build());

    }

    /**
     * Writes only code and message, the two keys that deserializeDeliveryCode requires.
     */
    private static Map serializeDeliveryCode(DeliveryCode code) {
        return ImmutableMap.of(
                "code", code.getCode(),
                "message", code.getMessage()
        );
    }

    /**
     * Returns the delivery key paired with the rebuilt attempt instead of storing it, so each
     * caller chooses the container. The status must name a known DeliveryStatus, because get() on
     * the empty Optional from fromString throws. timestamp, status, is_valid and route_version are
     * read directly and must be present. location and delivery_code are parsed only when
     * getJsonObject returns a non-null object.
     */
    IndexedStreams.Pair2<TimestampedKey, DeliveryAttemptRecord> deserializeAttempt(JsonObject object) {

        final TimestampedKey deliveryId = ModelGson.parseDeliveryId(object.get("delivery_id").getAsJsonObject());
        final TimestampedKey attemptId = ModelGson.parseDeliveryId(object.get("id").getAsJsonObject());
        final Optional location = Optional.ofNullable(GsonUtils.getJsonObject(object, "location")).map(RouteTypeAdapter::jsonToLocation);
        final Optional<DeliveryCode> deliveryCode = Optional.ofNullable(GsonUtils.getJsonObject(object, "delivery_code"))
                .map(DeliveryAttemptsAdapter::deserializeDeliveryCode);

        return IndexedStreams.Pair2.of(deliveryId, FlowDeliveryAttempt.builder()
                .setId(attemptId.getKey())
                .setFoxId(attemptId.getFoxId())
                .setTimestamp(Clocks.fromMillis(object.get("timestamp").getAsLong()))
                .setLocation(location)
                .setNotes(Optional.ofNullable(GsonUtils.getString(object, "notes")))
                .setStatus(DeliveryStatus.fromString(object.get("status").getAsString()).get())
                .setValid(object.get("is_valid").getAsBoolean())
                .setRouteVersion(object.get("route_version").getAsInt())
                .setVisibleRouteVersion(Optional.ofNullable(GsonUtils.getInteger(object, "visible_route_version")))
                .setDeliveryCode(deliveryCode)
                .setQuantity(Optional.ofNullable(GsonUtils.getDouble(object, "quantity")))
                .build());
    }

    /**
     * Both fields are read with get(...).getAsString(), so a missing code or message throws.
     */
    private static DeliveryCode deserializeDeliveryCode(JsonObject object) {
        return DeliveryCode.builder()
                .setCode(object.get("code").getAsString())
                .setMessage(object.get("message").getAsString())
                .build();
    }

}
