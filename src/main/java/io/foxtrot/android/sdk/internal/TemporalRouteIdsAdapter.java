/*
 * Gson adapter for RouteMetaIdSet, stored as an object holding one array of long ids under
 * temporal_route_meta_ids. Reading turns each array element into a long and collects the results
 * into an immutable set, and writing hands the set to GsonUtils as that array's value.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.operations.models.RouteMetaIdSet;
import io.foxtrot.deps.annimon.stream.Stream;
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

public class TemporalRouteIdsAdapter implements JsonDeserializer, JsonSerializer {
  @Override
  public Object deserialize(final JsonElement json, final Type typeOfT,
                            final JsonDeserializationContext context) throws JsonParseException {
    return readTemporalRouteIds(json, typeOfT, context);
  }

  @Override
  public JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
    return writeTemporalRouteIds((RouteMetaIdSet) src, typeOfSrc, context);
  }

  public RouteMetaIdSet readTemporalRouteIds(final JsonElement json, final Type typeOfT,
                                             final JsonDeserializationContext context) throws JsonParseException {
    final JsonObject request = json.getAsJsonObject();
    // Repeated ids collapse into one, so [7, 7, 9] reads as {7, 9}. An element that cannot be read
    // as a long makes getAsLong throw, and a numeric string such as "12" reads as 12.
    final Set<Long> routeMetaIds = Stream.of(request
        .getAsJsonArray("temporal_route_meta_ids"))
        .map(JsonElement::getAsLong)
        .collect(ListCollector.toImmutableSet());
    return RouteMetaIdSet.builder()
        .setRouteMetaIds(routeMetaIds)
        .build();
  }

  public JsonElement writeTemporalRouteIds(final RouteMetaIdSet src, final Type typeOfSrc,
                                           final JsonSerializationContext context) {
    // The set is passed unchanged to GsonUtils. Output order follows the set's iteration order,
    // not the order the ids were read in.
    return GsonUtils.toJsonObject(ImmutableMap.of("temporal_route_meta_ids", src.getRouteMetaIds()));
  }
}
