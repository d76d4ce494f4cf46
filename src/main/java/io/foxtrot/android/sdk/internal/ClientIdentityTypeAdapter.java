package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.gson.JsonDeserializationContext;
import io.foxtrot.deps.google.gson.JsonDeserializer;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.gson.JsonParseException;
import io.foxtrot.deps.google.gson.JsonSerializationContext;
import io.foxtrot.deps.google.gson.JsonSerializer;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import java.lang.reflect.Type;

/**
 * Gson adapter for TimestampedKey. The key goes under "client_id" and the optional fox id under
 * "fox_id".
 */
public final class ClientIdentityTypeAdapter implements JsonDeserializer, JsonSerializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) throws JsonParseException {
        return readIdentity(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object argument, Type typeOfArgument, JsonSerializationContext context) {
        return writeIdentity((TimestampedKey) argument, typeOfArgument, context);
    }

    /**
     * An empty fox id is written as an explicit JSON null, not left out, so "fox_id" is always
     * present in output.
     */
    public JsonElement writeIdentity(TimestampedKey src, Type type, JsonSerializationContext context) {
        return GsonUtils.toJsonObject(
                ImmutableMap.of(
                        "fox_id", GsonUtils.nullToJsonNull(src.getFoxId().orElse(null)),
                        "client_id", src.getKey()
                )
        );
    }

    /**
     * client_id is required. When GsonUtils.getLong yields null for "fox_id", the fox id
     * Optional is empty.
     */
    public TimestampedKey readIdentity(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jRoot = json.getAsJsonObject();
        return TimestampedKey.create(
                jRoot.get("client_id").getAsString(),
                Optional.ofNullable(GsonUtils.getLong(jRoot, "fox_id"))
        );
    }
}
