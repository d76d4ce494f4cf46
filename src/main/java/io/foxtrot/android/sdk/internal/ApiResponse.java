/*
 * Wraps a parsed JSON response object together with an HTTP status code. The only factory fixes
 * the status at 200, so every instance built here compares by its JSON alone in practice. The
 * processing state is read from the top-level "status" member, and the payload from the nested
 * "data" object.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.guava.base.Objects;

import java.net.HttpURLConnection;

public final class ApiResponse {

    private final JsonObject data;
    private final int statusCode;

    private ApiResponse(JsonObject data, int statusCode) {
        this.data = data;
        this.statusCode = statusCode;
    }

    public static ApiResponse of(JsonObject data) {
        return new ApiResponse(data, HttpURLConnection.HTTP_OK);
    }

    public boolean isPending() {
        return getStatus().equals("pending");
    }

    /**
     * Throws NullPointerException when "status" is absent, because Gson's get returns null for a
     * missing member.
     */
    private String getStatus() {
        return data.get("status").getAsString();
    }

    /**
     * The nested "data" member goes through a serialize-then-parse round trip before it is
     * returned.
     */
    public JsonObject getData() {
        return GsonUtils.parseObject(
            GsonUtils.toJsonString(
                data.getAsJsonObject("data")
            )
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApiResponse)) return false;
        ApiResponse that = (ApiResponse) o;
        return Objects.equal(this.data, that.data) &&
            Objects.equal(this.statusCode, that.statusCode);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(data, statusCode);
    }
}
