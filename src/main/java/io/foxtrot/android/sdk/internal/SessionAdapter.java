/*
 * Converts an AssignmentRecord to and from JSON shaped as {api_key, driver_auth_token: {driver:
 * {id, name}, token}}. An absent API key is written as the empty string, and an empty string is
 * read back as absent, so the Optional survives a round trip. The driver and auth helpers mirror
 * each other field for field.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.Driver;
import io.foxtrot.common.core.models.DriverAssignment;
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

public final class SessionAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        return deserializeSession(json, type, context);
    }

    @Override
    public JsonElement serialize(Object object, Type type, JsonSerializationContext context) {
        AssignmentRecord record = (AssignmentRecord) object;
        return serializeSession(record, type, context);
    }

    private JsonObject serializeDriver(Driver driver) {
        // The name may be null and is written as JSON null; the id is written as is.
        return GsonUtils.toJsonObject(ImmutableMap.<String, Object>builder()
                .put("id", driver.getId())
                .put("name", GsonUtils.nullToJsonNull(driver.getName()))
                .build());
    }

    /**
     * The id must be present, but the name is read through GsonUtils.getString and may come back
     * null.
     */
    private Driver deserializeDriver(JsonObject object) {
        final String driverId = object.get("id").getAsString();
        final String driverName = GsonUtils.getString(object, "name");
        return Driver.builder().setId(driverId).setName(driverName).build();
    }

    private JsonObject serializeDriverAuth(DriverAssignment auth) {
        return GsonUtils.toJsonObject(ImmutableMap.<String, Object>builder()
                .put("driver", serializeDriver(auth.getDriver()))
                .put("token", auth.getAuthToken())
                .build());
    }

    private DriverAssignment deserializeDriverAuth(JsonObject object) {
        final Driver driver = deserializeDriver(object.getAsJsonObject("driver"));
        final String authToken = object.get("token").getAsString();
        return DriverAssignment.create(driver, authToken);
    }

    public JsonElement serializeSession(AssignmentRecord session, Type type, JsonSerializationContext context) {
        // ImmutableMap.of rejects null values, which is why an absent API key is written as the
        // empty string.
        final JsonObject auth = serializeDriverAuth(session.getAssignment());
        return GsonUtils.toJsonObject(ImmutableMap.of(
                "api_key", session.getApiKey().orElse(""),
                "driver_auth_token", auth));
    }

    public AssignmentRecord deserializeSession(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        // A missing api_key field gives an empty Optional; a present one is passed to parseApiKey,
        // which also maps the empty string to empty.
        return AssignmentRecord.create(
                Optional.ofNullable(json.getAsJsonObject().get("api_key")).map(JsonElement::getAsString).flatMap(SessionAdapter::parseApiKey),
                deserializeDriverAuth(json.getAsJsonObject().getAsJsonObject("driver_auth_token")));
    }

    private static Optional<String> parseApiKey(String apiKey) {
        return apiKey.equals("") ? Optional.empty() : Optional.of(apiKey);

    }

}
