/*
 * Connects Gson to RouteJson for DeliveryRef values. serialize casts the argument and passes it to
 * RouteJson.operationResultToJson. deserialize hands the element, as a JSON object, to
 * RouteJson.operationResultFromJson.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.operations.models.DeliveryRef;
import io.foxtrot.deps.google.gson.JsonDeserializationContext;
import io.foxtrot.deps.google.gson.JsonDeserializer;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonParseException;
import io.foxtrot.deps.google.gson.JsonSerializationContext;
import io.foxtrot.deps.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class OperationTypeAdapter implements JsonDeserializer, JsonSerializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) throws JsonParseException {
        return readOperation(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object argument, Type typeOfArgument, JsonSerializationContext context) {
        return writeOperation((DeliveryRef) argument, typeOfArgument, context);
    }

    /**
     * The JSON layout is defined by RouteJson alone; this class adds no keys of its own.
     */
    public JsonElement writeOperation(DeliveryRef src, Type type, JsonSerializationContext context) {
        return RouteJson.operationResultToJson(src);
    }

    public DeliveryRef readOperation(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonObject throws IllegalStateException when the element is not a JSON object.
        return RouteJson.operationResultFromJson(json.getAsJsonObject());
    }
}
