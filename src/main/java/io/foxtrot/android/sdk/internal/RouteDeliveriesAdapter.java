/*
 * Gson adapter that writes a DeliveryQueueGroup as an object with route_id and a delivery_ids
 * array, and reads it back. Each delivery id is a TimestampedKey converted through ModelGson's
 * deliveryIdToJson and parseDeliveryId, so the shape of each element comes from the adapter
 * ModelGson registers for that type. Reading collects the ids into an immutable set.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.operations.models.DeliveryQueueGroup;
import io.foxtrot.common.core.models.TimestampedKey;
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

import java.lang.reflect.Type;
import java.util.Set;

public final class RouteDeliveriesAdapter implements JsonDeserializer, JsonSerializer {
  @Override
  public Object deserialize(final JsonElement json, final Type typeOfT,
                            final JsonDeserializationContext context) throws JsonParseException {
    return readRouteDeliveries(json, typeOfT, context);
  }

  @Override
  public JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
    // The cast throws ClassCastException for any object that is not a DeliveryQueueGroup.
    return writeRouteDeliveries((DeliveryQueueGroup) src, typeOfSrc, context);
  }

  public JsonElement writeRouteDeliveries(final DeliveryQueueGroup src, final Type typeOfSrc,
                                          final JsonSerializationContext context) {
    // Array order follows the iteration order of getDeliveryIds, not the order the ids were read
    // in.
    final JsonArray deliveryIds = new JsonArray();
    Stream.of(src.getDeliveryIds())
        .forEach(d -> addDeliveryId(deliveryIds, d));
    // route_id holds the queue group value as a plain string, which the reader expects.
    // ImmutableMap.of rejects a null queue group with NullPointerException.
    return GsonUtils.toJsonObject(ImmutableMap.<String, Object>of(
        "route_id", src.getQueueGroup(),
        "delivery_ids", deliveryIds));
  }

  private static void addDeliveryId(final JsonArray array, final TimestampedKey deliveryId) {
    array.add(ModelGson.deliveryIdToJson(deliveryId));
  }

  public DeliveryQueueGroup readRouteDeliveries(final JsonElement json, final Type typeOfT,
                                                final JsonDeserializationContext context) throws JsonParseException {
    final JsonObject ref = json.getAsJsonObject();
    final String routeId = ref.get("route_id").getAsString();
    // A missing delivery_ids key leaves get returning null, so getAsJsonArray throws
    // NullPointerException. A value that is not an array throws IllegalStateException.
    final JsonArray deliveries = ref.get("delivery_ids").getAsJsonArray();
    // The ids are collected into a Set, so equal keys collapse into one. For example, an array of
    // three entries in which two are equal yields a set of two.
    final Set<TimestampedKey> deliveryIds = Stream
        .of(deliveries.iterator())
        .map(ModelGson::parseDeliveryId)
        .collect(ListCollector.toImmutableSet());
    return DeliveryQueueGroup.builder().setQueueGroup(routeId).setDeliveryIds(deliveryIds).build();
  }
}
