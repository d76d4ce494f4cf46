/*
 * Gson adapter that maps a RouteSnapshotKey to a flat object with id, route_id, snap_time and an
 * optional fox_id. Writing adds fox_id only when the key holds one, and reading passes null to
 * RouteSnapshotKey.create when fox_id is absent, so its presence or absence survives a round trip.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.operations.models.RouteSnapshotKey;
import io.foxtrot.deps.google.gson.JsonDeserializationContext;
import io.foxtrot.deps.google.gson.JsonDeserializer;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.gson.JsonParseException;
import io.foxtrot.deps.google.gson.JsonSerializationContext;
import io.foxtrot.deps.google.gson.JsonSerializer;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import java.lang.reflect.Type;

public class SnapRecordAdapter implements JsonDeserializer, JsonSerializer {
  @Override
  public Object deserialize(final JsonElement json, final Type typeOfT,
                            final JsonDeserializationContext context) throws JsonParseException {
    return readSnapRecord(json, typeOfT, context);
  }

  @Override
  public JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
    return writeSnapRecord((RouteSnapshotKey) src, typeOfSrc, context);
  }

  public RouteSnapshotKey readSnapRecord(final JsonElement json, final Type typeOfT,
                                         final JsonDeserializationContext context) throws JsonParseException {
    final JsonObject record = json.getAsJsonObject();
    // has is also true for an explicit JSON null, and then getAsLong throws. For example,
    // {"fox_id": 42} gives 42L, and an object without fox_id gives null.
    final Long foxId = record.has("fox_id") ? Long.valueOf(record.get("fox_id").getAsLong()) : null;
    return RouteSnapshotKey.create(
        record.get("id").getAsString(),
        record.get("route_id").getAsString(),
        record.get("snap_time").getAsLong(),
        foxId);
  }

  public JsonElement writeSnapRecord(final RouteSnapshotKey src, final Type typeOfSrc,
                                     final JsonSerializationContext context) {
    final ImmutableMap.Builder<String, Object> map = ImmutableMap.<String, Object>builder()
        .put("id", src.getSnapshotId())
        .put("route_id", src.getRouteId())
        .put("snap_time", src.getSnapTimeMillis());
    // The key is added only when present, because ImmutableMap.Builder would reject a null value.
    src.getFoxId().ifPresent(foxId -> putFoxId(map, foxId));
    return GsonUtils.toJsonObject(map.build());
  }

  private static void putFoxId(final ImmutableMap.Builder<String, Object> map, final Long foxId) {
    map.put("fox_id", foxId);
  }
}
