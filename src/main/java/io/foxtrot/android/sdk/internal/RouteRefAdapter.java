/*
 * Gson adapter for QueueGroupHolder, whose one value is a TimestampedKey stored as a nested object
 * under route_id. Both directions hand that inner object to ModelGson's TimestampedKey helpers, so
 * writing and reading stay in step with ClientIdentityTypeAdapter.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.operations.models.QueueGroupHolder;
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

public final class RouteRefAdapter implements JsonDeserializer, JsonSerializer {

  @Override
  public Object deserialize(final JsonElement json, final Type typeOfT,
                            final JsonDeserializationContext context) throws JsonParseException {
    return readRouteRef(json, typeOfT, context);
  }

  @Override
  public JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
    return writeRouteRef((QueueGroupHolder) src, typeOfSrc, context);
  }

  public JsonElement writeRouteRef(final QueueGroupHolder src, final Type typeOfSrc,
                                   final JsonSerializationContext context) {
    // Here route_id holds an object, unlike TransactionRefAdapter and RouteDeliveriesAdapter,
    // where route_id is a string.
    return GsonUtils.toJsonObject(ImmutableMap.of("route_id", ModelGson.deliveryIdToJson(src.getQueueGroup())));
  }

  public QueueGroupHolder readRouteRef(final JsonElement json, final Type typeOfT,
                                       final JsonDeserializationContext context) throws JsonParseException {
    final JsonObject ref = json.getAsJsonObject();
    // If route_id is absent, getAsJsonObject returns null and that null goes to parseDeliveryId. A
    // value that is not an object throws ClassCastException.
    final TimestampedKey deliveryId = ModelGson.parseDeliveryId(ref
        .getAsJsonObject("route_id"));
    return QueueGroupHolder.builder().setQueueGroup(deliveryId).build();
  }

}
