/*
 * Volley request that sends a Gson JsonObject and parses the reply as one. The body is serialized
 * once into the request payload at construction. It is also kept so that GET requests can carry
 * its fields as query parameters instead. Every request gets the SDK's fixed headers, a retry
 * policy built from the given timeout, and a response decoded with the charset the server
 * declares.
 */
package io.foxtrot.android.sdk.internal;

import android.net.Uri;

import io.foxtrot.deps.android.volley.AuthFailureError;
import io.foxtrot.deps.android.volley.NetworkResponse;
import io.foxtrot.deps.android.volley.ParseError;
import io.foxtrot.deps.android.volley.Response;
import io.foxtrot.deps.android.volley.toolbox.HttpHeaderParser;
import io.foxtrot.deps.android.volley.toolbox.JsonRequest;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import java.util.Map;

public class JsonObjectRequest extends JsonRequest<JsonObject> {

    protected final JsonObject body;


    public JsonObjectRequest(int method,
                             String url,
                             JsonObject body,
                             long timeoutMillis,
                             Response.Listener<JsonObject> listener,
                             Response.ErrorListener errorListener) {
        super(method,
                url, GsonUtils.toJsonString(body), listener, errorListener);
        setRetryPolicy(new TimeoutRetryPolicy(timeoutMillis));
        this.body = body;
    }

    @Override
    public String getUrl() {
        if (getMethod() == Method.GET) {
            Uri.Builder uriBld = Uri.parse(super.getUrl()).buildUpon();
            // Each top-level field becomes one query parameter, and getAsString throws for nested
            // objects, so GET bodies must hold flat values. Example: base /routes with {"id":7}
            // gives /routes?id=7.
            Stream.of(body.entrySet())
                    .forEach((entry) -> appendQueryParam(uriBld, entry));
            return uriBld.build().toString();
        }
        return super.getUrl();
    }

    private static void appendQueryParam(Uri.Builder uriBld, Map.Entry<String, JsonElement> entry) {
        uriBld.appendQueryParameter(entry.getKey(), entry.getValue().getAsString());
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> basicHeaders = super.getHeaders();
        // Guava's ImmutableMap builder throws on duplicate keys, so the base headers must not
        // already contain any of the four keys added here. The request time is read from the clock
        // on each call.
        return ImmutableMap.<String, String>builder()
                .putAll(basicHeaders)
                .put("Content-Type", "application/json; charset=UTF-8")
                .put("X-Foxtrot-Device-Type", "android")
                .put("Foxtrot-SDK-Request-Time", String.valueOf(Clocks.now().getMillis()))
                .put("User-Agent", "foxtrot-android-sdk/0.11.12")
                .build();
    }

    @Override
    protected Response<JsonObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            JsonObject parsed = GsonUtils.parseObject(jsonString);
            return Response.success(parsed,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure, including an unknown charset or malformed JSON, reaches the error
            // listener as a ParseError instead of being thrown.
            return Response.error(new ParseError(e));
        }
    }
}
