/*
 * Gson adapter for TemporalRouteMetaList that leaves the whole JSON layout to RouteJson. Reading
 * passes the entire object to routeActivitiesFromJson and wraps the returned list, and writing
 * returns whatever routeActivitiesToJson builds from the list.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.route.TemporalRouteMeta;
import io.foxtrot.android.sdk.operations.models.TemporalRouteMetaList;
import io.foxtrot.deps.google.gson.JsonDeserializationContext;
import io.foxtrot.deps.google.gson.JsonDeserializer;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.gson.JsonParseException;
import io.foxtrot.deps.google.gson.JsonSerializationContext;
import io.foxtrot.deps.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

public class TemporalRouteListAdapter implements JsonDeserializer, JsonSerializer {
  @Override
  public Object deserialize(final JsonElement json, final Type typeOfT,
                            final JsonDeserializationContext context) throws JsonParseException {
    return readTemporalRouteList(json, typeOfT, context);
  }

  @Override
  public JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
    // The cast throws ClassCastException for any object that is not a TemporalRouteMetaList.
    return writeTemporalRouteList((TemporalRouteMetaList) src, typeOfSrc, context);
  }

  public TemporalRouteMetaList readTemporalRouteList(final JsonElement json, final Type typeOfT,
                                                     final JsonDeserializationContext context) throws JsonParseException {
    // The input must be a JSON object, because getAsJsonObject throws IllegalStateException
    // otherwise.
    final JsonObject request = json.getAsJsonObject();
    final List<TemporalRouteMeta> routeMetas = RouteJson.routeActivitiesFromJson(request);
    return TemporalRouteMetaList.builder()
        .setTemporalRouteMetas(routeMetas)
        .build();
  }

  public JsonElement writeTemporalRouteList(final TemporalRouteMetaList src, final Type typeOfSrc,
                                            final JsonSerializationContext context) {
    // Only RouteJson keeps the reader and writer in step, so changing one side of its format
    // breaks round trips through ModelGson.
    return RouteJson.routeActivitiesToJson(src.getTemporalRouteMetas());
  }
}
