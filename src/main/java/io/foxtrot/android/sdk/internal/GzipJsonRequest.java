/*
 * Sends a JSON request with its body gzip-compressed: the parent's headers gain Content-Encoding
 * gzip, and the body is the JSON text encoded as UTF-8 and then compressed.
 */
package io.foxtrot.android.sdk.internal;

import static io.foxtrot.android.sdk.internal.StringUtils.format;

import io.foxtrot.deps.android.volley.AuthFailureError;
import io.foxtrot.deps.android.volley.Response;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class GzipJsonRequest extends JsonObjectRequest {

  private final Logger logger;

  public GzipJsonRequest(
      int method,
      String url,
      JsonObject body,
      long netTimeoutInMilliseconds,
      Logger logger,
      Response.Listener<JsonObject> successHandler,
      Response.ErrorListener errorHandler) {
    super(method, url, body, netTimeoutInMilliseconds, successHandler, errorHandler);
    this.logger = logger;
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Map<String, String> headers = super.getHeaders();
    // ImmutableMap.Builder.build throws on duplicate keys, so parent headers that already hold
    // Content-Encoding make this call fail.
    return ImmutableMap.<String, String>builder()
        .putAll(headers)
        .put("Content-Encoding", "gzip")
        .build();
  }

  @Override
  public byte[] getBody() {
    String jsonBody = GsonUtils.toJsonString(body);
    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
    // Closing the GZIPOutputStream writes the gzip trailer, and closing the buffered stream
    // flushes it into bOut; the bytes are read only after both blocks end.
    try (BufferedOutputStream buffereddOs = new BufferedOutputStream(bOut)) {
      try (GZIPOutputStream gos = new GZIPOutputStream(buffereddOs)) {
        gos.write(jsonBody.getBytes("UTF-8"));
      }
    } catch (IOException e) {
      logger.error(format("Could not gzip request body: %s", jsonBody), e);
      // A compression error yields an empty body instead of an exception.
      return new byte[0];
    }

    return bOut.toByteArray();
  }
}
