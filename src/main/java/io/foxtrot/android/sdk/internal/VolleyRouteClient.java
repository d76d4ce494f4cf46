/*
 * Sends JSON bodies through a Volley RequestQueue and exposes each result as a ListenableFuture.
 * Every post method picks an integer method code and calls send, which builds a GzipJsonRequest
 * carrying the label as its Authorization header, logs it as a curl command and queues it.
 * Volley's callbacks then log the outcome and complete the SettableFuture. A failure becomes a
 * ContextException subtype: it is chosen by HTTP status when a response exists, or by Volley error
 * class when none does, and it is enriched with the URL, scrubbed headers, status and body.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.deps.android.volley.AuthFailureError;
import io.foxtrot.deps.android.volley.NetworkError;
import io.foxtrot.deps.android.volley.NetworkResponse;
import io.foxtrot.deps.android.volley.RequestQueue;
import io.foxtrot.deps.android.volley.TimeoutError;
import io.foxtrot.deps.android.volley.VolleyError;
import io.foxtrot.deps.android.volley.toolbox.BasicNetwork;
import io.foxtrot.deps.android.volley.toolbox.DiskBasedCache;
import io.foxtrot.deps.android.volley.toolbox.HttpHeaderParser;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.guava.base.Charsets;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;
import io.foxtrot.deps.google.guava.util.concurrent.SettableFuture;

import java.util.Map;

public class VolleyRouteClient implements ReportSender {
  private final Logger logger;
  private final RequestQueue requestQueue;

  private VolleyRouteClient(Context ctx, Logger logger) {
    this.logger = logger;
    // The response cache lives in the app's cache directory and is capped at 1024 * 1024 =
    // 1,048,576 bytes.
    final DiskBasedCache cache = new DiskBasedCache(ctx.getCacheDir(), 1024 * 1024);
    final BasicNetwork network = new BasicNetwork(HurlStackFactory.createHurlStack(ctx, logger));
    this.requestQueue = new RequestQueue(cache, network);
    // The queue is started here, so requests that send adds are dispatched without any further
    // call; nothing in this class stops it.
    this.requestQueue.start();
  }

  public static VolleyRouteClient create(Context ctx, Logger logger) {
    return new VolleyRouteClient(ctx, logger);
  }

  @Override
  public ListenableFuture<ApiResponse> postEvent(String url, String label, long timeoutMs,
                                                 JsonObject body) {
    // The integer method code is passed unchanged to GzipJsonRequest and to CurlLogger.methodName
    // in the success log.
    return send(0, url, label, timeoutMs, body);
  }

  @Override
  public ListenableFuture<ApiResponse> postDiagnostic(String url, String label, long timeoutMs,
                                                      JsonObject body) {
    return send(1, url, label, timeoutMs, body);
  }

  @Override
  public ListenableFuture<ApiResponse> postTrace(String url, String label, long timeoutMs,
                                                 JsonObject body) {
    return send(2, url, label, timeoutMs, body);
  }

  @Override
  public ListenableFuture<ApiResponse> postMetric(String url, String label, long timeoutMs,
                                                  JsonObject body) {
    return send(3, url, label, timeoutMs, body);
  }

  // method is a Volley request method code
  private ListenableFuture<ApiResponse> send(int method, String url, String label,
                                             long timeoutMs, final JsonObject body) {
    // The future is returned at once and completed later by onSuccess or onError, which Volley
    // invokes through the two callbacks below.
    final SettableFuture<ApiResponse> result = SettableFuture.create();
    final GzipJsonRequest request = new GzipJsonRequest(method, url, body, timeoutMs, logger,
        response -> onSuccess(url, method, body, result, response),
        error -> onError(url, result, error)) {
      // Adds the label as the Authorization header on top of the base request headers.
      // ImmutableMap.Builder.build throws IllegalArgumentException on a repeated key, so base
      // headers that already contain Authorization make this call throw.
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        final Map<String, String> headers = super.getHeaders();
        return ImmutableMap.<String, String>builder()
            .putAll(headers)
            .put("Authorization", label)
            .build();
      }
    };
    // The request is logged before it is queued, so every attempt appears in the log whatever its
    // outcome.
    CurlLogger.logCurl(logger, request);
    requestQueue.add(request);
    return result;
  }

  private void onSuccess(String url, int method, JsonObject requestBody,
                         SettableFuture<ApiResponse> result, JsonObject responseBody) {
    logger.verbose(buildSuccessLog(url, method, requestBody, responseBody));
    // The success line is logged before the future is completed.
    setSuccess(result, responseBody);
  }

  private void onError(String url, SettableFuture<ApiResponse> result, VolleyError error) {
    logger.warn(buildErrorLog(error, url));
    setError(result, url, error);
  }

  private static String buildSuccessLog(String url, int method, JsonObject requestBody,
                                        JsonObject responseBody) {
    return StringUtils.format(
        "GsonRequest successful response:\n" +
            "URL: %s \n" +
            " Method: %s \n" +
            " Params: %s \n" +
            " Response: %s",
        url,
        CurlLogger.methodName(method),
        CurlLogger.scrubJson(requestBody),
        CurlLogger.scrubJson(responseBody)
    );
  }

  private static String buildErrorLog(VolleyError error, String url) {
    final StringBuilder builder = new StringBuilder();
    builder.append("Network Error:");
    builder.append("\n").append("URL: ").append(url).append("\n");
    // Without a network response, only the URL and the words No response are logged.
    if (error.networkResponse != null) {
      builder.append(
          StringUtils.format("Status Code: %d", error.networkResponse.statusCode));
      builder.append("\n").append("Headers: ");
      Stream.of(CurlLogger.scrubHeaders(error.networkResponse.headers))
          .forEach(entry -> appendHeader(builder, entry));
      // The body is decoded as UTF-8 here whatever the headers say, whereas enrichError reads the
      // charset from the response headers.
      final String responseString = new String(error.networkResponse.data, Charsets.UTF_8);
      builder.append("Body: ").append(CurlLogger.scrubBody(responseString));
    } else {
      builder.append("No response");
    }
    builder.append("\n");
    return builder.toString();
  }

  private static void appendHeader(StringBuilder builder, Map.Entry<String, String> entry) {
    builder.append("  ")
        .append(entry.getKey())
        .append(" => ")
        .append(entry.getValue())
        .append("\n");
  }

  /**
   * If ApiResponse.of throws, the failure is wrapped in a ContextException with the same message,
   * and the future fails instead of the exception leaving the Volley callback.
   */
  static void setSuccess(SettableFuture<ApiResponse> result, JsonObject responseBody) {
    try {
      result.set(ApiResponse.of(responseBody));
    } catch (Exception e) {
      result.setException(new ContextException(e.getMessage(), e));
    }
  }

  static void setError(SettableFuture<ApiResponse> result, String url, VolleyError error) {
    final NetworkResponse response = error.networkResponse;
    // With a response, the HTTP status chooses the exception type and enrichError attaches the
    // details; without one, the VolleyError subclass chooses it and only the url is attached.
    if (response != null) {
      final ContextException cause = fromStatusCode(response.statusCode, error);
      result.setException(enrichError(cause, url, response));
    } else {
      final ContextException e = mapVolleyError(error);
      e.withAttribute("url", url);
      result.setException(e);
    }
  }

  private static ContextException enrichError(ContextException e, String url,
                                              NetworkResponse response) {
    e.withAttribute("url", url);
    e.withAttribute("headers", CurlLogger.scrubHeaders(response.headers));
    e.withAttribute("status_code", response.statusCode);
    // Example: if parseObject throws, raw_data is already set and only data is missing; if the
    // charset named in the headers is unsupported, decoding throws before raw_data, so neither
    // attribute is added. In every case the exception is still returned.
    try {
      final String responseString = CurlLogger.scrubBody(
          new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8")));
      e.withAttribute("raw_data", responseString);
      final JsonObject body = GsonUtils.parseObject(responseString);
      e.withAttribute("data", GsonUtils.toMap(body));
    } catch (Exception ignored) {
    }
    return e;
  }

  static ContextException mapVolleyError(VolleyError error) {
    try {
      // Rethrowing lets the catch clauses dispatch on the error's class. Subclasses of
      // NetworkError take the first branch, and any other VolleyError falls through to the generic
      // wrapper around the original error.
      throw error;
    } catch (NetworkError e) {
      return new NetworkException(e.getMessage(), e);
    } catch (TimeoutError e) {
      return new NetworkException(e.getMessage(), e);
    } catch (AuthFailureError e) {
      return new FullException(e);
    } catch (Exception e) {
      return new ContextException(error);
    }
  }

  /**
   * Example: 401 and 403 both give FullException, 404 gives NotFoundException, and a code with no
   * case, such as 418, gives UnexpectedStatusException. A null exception yields an empty message;
   * setError always passes the VolleyError.
   */
  public static ContextException fromStatusCode(int statusCode, Exception e) {
    final String message = e == null ? "" : e.getMessage();
    switch (statusCode) {
      case 400:
        return new ClientSideException(message, e);
      case 401:
      case 403:
        return new FullException(message, e);
      case 404:
        return new NotFoundException(message, e);
      case 408:
        return new RequestTimeoutException(message, e);
      case 409:
        return new IncompatibleStateException(message, e);
      case 456:
        return new InsufficientFunctionality(message, e);
      case 500:
        return new DetailedException(message, e);
      case 502:
        return new RequestFailure(message, e);
      case 503:
        return new ServiceUnavailableException(message, e);
      case 504:
        return new GatewayTimeoutException(message, e);
      default:
        return new UnexpectedStatusException(message, e);
    }
  }
}
