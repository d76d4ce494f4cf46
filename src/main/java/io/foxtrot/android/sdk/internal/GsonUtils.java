/*
 * Shared Gson setup and JSON helpers. One Gson, built with adapters that pass JsonObject,
 * JsonArray and JsonNull values through and with null serialization on, backs the map-to-JSON
 * conversions. toMap turns a JsonObject back into plain Java values, recursing through nested
 * objects and arrays. The typed getters read one key and return null when the key is missing or
 * holds JSON null.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.gson.Gson;
import io.foxtrot.deps.google.gson.GsonBuilder;
import io.foxtrot.deps.google.gson.JsonArray;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonNull;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.gson.JsonParser;
import io.foxtrot.deps.google.gson.JsonPrimitive;
import io.foxtrot.deps.google.gson.JsonSerializationContext;
import io.foxtrot.deps.google.gson.JsonSerializer;
import io.foxtrot.deps.google.guava.collect.Lists;
import io.foxtrot.deps.google.guava.collect.Maps;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class GsonUtils {
    private static final JsonParser parser = new JsonParser();
    /**
     * It is created once from createGsonBuilder, so every conversion here uses the pass-through
     * adapters and keeps null-valued keys.
     */
    private static final Gson gson = createGsonBuilder().create();

    public static JsonObject parseObject(String str) {
        // getAsJsonObject throws when the text parses to something other than an object, such as
        // an array or a bare number.
        return parser.parse(str).getAsJsonObject();
    }

    public static JsonObject toJsonObject(Map<String, Object> map) {
        // A map whose values are already JsonObject or JsonArray trees, like the sync payloads,
        // keeps those trees as they are.
        return gson.toJsonTree(map).getAsJsonObject();
    }

    public static String toJsonString(JsonObject jsonObject) {
        return gson.toJson(jsonObject);
    }

    public static String mapToJsonString(Map<String, Object> map) {
        return gson.toJson(gson.toJsonTree(map).getAsJsonObject());
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static Map<String, Object> toMap(JsonObject jsonObject) {
        // A new HashMap is made on each call and filled by putEntry. Example:
        // {"a":1,"b":[true,"x"]} becomes {a=1, b=[true, "x"]}, with a as a Number, the Boolean
        // true and the String "x".
        return Stream.of(jsonObject.entrySet()).reduce(Maps.<String, Object>newHashMap(), GsonUtils::putEntry);
    }

    private static HashMap<String, Object> putEntry(HashMap<String, Object> acc, Map.Entry<String, JsonElement> entry) {
        acc.put(entry.getKey(), toJavaValue(entry.getValue()));
        return acc;
    }

    /**
     * The checks run in the order null, primitive, object, and anything else is treated as an
     * array.
     */
    private static Object toJavaValue(JsonElement jsonElement) {
        if (jsonElement.isJsonNull()) {
            return null;
        }
        if (jsonElement.isJsonPrimitive()) {
            return toPrimitiveValue(jsonElement.getAsJsonPrimitive());
        }
        if (jsonElement.isJsonObject()) {
            return toMap(jsonElement.getAsJsonObject());
        }
        return toList(jsonElement.getAsJsonArray());
    }

    private static Object toPrimitiveValue(JsonPrimitive primitive) {
        if (primitive.isBoolean()) {
            return Boolean.valueOf(primitive.getAsBoolean());
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        // Numbers are left as the Number that Gson holds, not turned into Long or Double. Callers
        // must pick longValue or doubleValue themselves.
        return primitive.getAsNumber();
    }

    private static List<?> toList(JsonArray array) {
        return Stream.of(array).reduce(Lists.<Object>newArrayList(), GsonUtils::addElement);
    }

    private static ArrayList<Object> addElement(ArrayList<Object> v, JsonElement elem) {
        v.add(toJavaValue(elem));
        return v;
    }

    public static GsonBuilder createGsonBuilder() {
        // serializeNulls keeps keys whose value is null in the output instead of dropping them.
        return new GsonBuilder().registerTypeAdapter(JsonObject.class, new ObjectSerializer()).registerTypeAdapter(JsonArray.class, new ArraySerializer()).registerTypeAdapter(JsonNull.class, new NullSerializer()).serializeNulls();
    }

    @Nonnull
    public static Object nullToJsonNull(@Nullable Object value) {
        // Replacing null with JsonNull lets the value go into a Guava ImmutableMap, which rejects
        // nulls, and still come out as JSON null.
        return value != null ? value : new JsonNull();
    }

    @Nonnull
    public static Object optionalToValue(@Nonnull Optional<?> optional) {
        if (optional.isPresent()) {
            return optional.get();
        }
        return new JsonNull();
    }

    @Nullable
    public static String getString(@Nonnull JsonElement json, @Nonnull String key) {
        // A missing key and an explicit JSON null both give null. A json argument that is not an
        // object throws from getAsJsonObject.
        JsonElement value = json.getAsJsonObject().get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.getAsString();
    }

    @Nullable
    public static Long getLong(@Nonnull JsonElement json, @Nonnull String key) {
        JsonElement value = json.getAsJsonObject().get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        // A numeric string such as "12" is parsed, and a fractional number like 1.5 is truncated
        // to 1.
        return Long.valueOf(value.getAsLong());
    }

    @Nullable
    public static Double getDouble(@Nonnull JsonElement json, @Nonnull String key) {
        JsonElement value = json.getAsJsonObject().get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return Double.valueOf(value.getAsDouble());
    }

    @Nullable
    public static Integer getInteger(@Nonnull JsonElement json, @Nonnull String key) {
        JsonElement value = json.getAsJsonObject().get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return Integer.valueOf(value.getAsInt());
    }

    @Nullable
    public static JsonObject getJsonObject(@Nonnull JsonElement json, @Nonnull String key) {
        JsonElement value = json.getAsJsonObject().get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.getAsJsonObject();
    }

    @Nonnull
    public static String getStringOrEmpty(@Nonnull JsonElement json, @Nonnull String key) {
        // Gives "" for both a missing key and JSON null.
        return Optional.ofNullable(getString(json, key)).orElse("");
    }

    @Nullable
    public static Boolean getBoolean(@Nonnull JsonElement json, @Nonnull String key) {
        JsonElement value = json.getAsJsonObject().get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return Boolean.valueOf(value.getAsBoolean());
    }

    private static class ObjectSerializer implements JsonSerializer<JsonObject> {
        public JsonObject serializeObject(JsonObject jsonObject, Type typeOfSrc, JsonSerializationContext context) {
            // Returns the same tree, so an already-built object is embedded unchanged instead of
            // being serialized by reflection.
            return jsonObject;
        }

        @Override
        public JsonElement serialize(JsonObject src, Type typeOfSrc, JsonSerializationContext context) {
            return serializeObject(src, typeOfSrc, context);
        }
    }

    private static class ArraySerializer implements JsonSerializer<JsonArray> {
        public JsonElement serializeArray(JsonArray jsonArray, Type typeOfSrc, JsonSerializationContext context) {
            return jsonArray;
        }

        @Override
        public JsonElement serialize(JsonArray src, Type typeOfSrc, JsonSerializationContext context) {
            return serializeArray(src, typeOfSrc, context);
        }
    }

    private static class NullSerializer implements JsonSerializer<JsonNull> {
        public JsonNull serializeNull(JsonNull jsonNull, Type typeOfSrc, JsonSerializationContext context) {
            // Returns no element at all for a JsonNull value.
            return null;
        }

        @Override
        public JsonElement serialize(JsonNull src, Type typeOfSrc, JsonSerializationContext context) {
            return serializeNull(src, typeOfSrc, context);
        }
    }
}
