/*
 * Turns a Volley request into one curl-style log line at noise level, hiding configured header
 * values and JSON body keys along the way, and exposes the same scrubbing to other callers.
 * logCurl skips diagnostic uploads entirely, then writes the method, the body, each header and
 * finally the URL. Bodies are gunzipped first for GzipJsonRequest, and are key-scrubbed for gzip
 * and JsonObjectRequest bodies. Scrubbing walks a JsonObject recursively through scrubJson,
 * scrubEntry and redactIfSensitive, while describeMessage and methodName turn PubNub messages and
 * Volley method codes into text.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.android.volley.Request;
import io.foxtrot.deps.android.volley.toolbox.HttpHeaderParser;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.gson.JsonParser;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;
import io.foxtrot.deps.pubnub.api.models.consumer.pubsub.PNMessageResult;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class CurlLogger {

    /**
     * Lookups are exact and case-sensitive string matches against the header name.
     */
    private static final Set<String> sensitiveHeaders = ImmutableSet.of("Authorization");
    private static final Set<String> sensitiveBodyKeys = ImmutableSet.of("secret",
                                                                         "driver_code", "key",
                                                                         "auth_token");

    public static void logCurl(Logger logger, Request<?> request) {
        // A request whose URL contains the diagnostic path produces only this fixed notice, never
        // its body or headers.
        if (isDiagnosticRequest(request)) {
            logger.noise("Send a diagnostic upload - contents scrubbed.");
            return;
        }

        StringBuilder curlBuilder = new StringBuilder();
        curlBuilder.append("CURL REQUEST:\n");
        curlBuilder.append("curl ");
        curlBuilder.append("-X ");
        curlBuilder.append("\"");
        // Only GET, POST, PUT and DELETE are written by name. Any other method code falls to
        // default and leaves the quoted method empty, giving -X "".
        switch (request.getMethod()) {
            case Request.Method.GET:
                curlBuilder.append("GET");
                break;
            case Request.Method.POST:
                curlBuilder.append("POST");
                break;
            case Request.Method.PUT:
                curlBuilder.append("PUT");
                break;
            case Request.Method.DELETE:
                curlBuilder.append("DELETE");
                break;
            default: break;
        }
        curlBuilder.append("\"");

        // Any exception from reading the body, reading the headers or decompressing lands in the
        // catch below. That catch logs an error and drops the whole curl line.
        try {
            byte[] body = request.getBody();
            if (body != null) {
                curlBuilder.append(" -d ");
                curlBuilder.append("\"");
                // Gzip bodies are inflated in 256-byte reads, and each chunk is decoded to a
                // String before scrubbing. Double quotes are then escaped so the text stays inside
                // the -d "..." argument.
                if (request instanceof GzipJsonRequest) {

                    ByteArrayInputStream bais = new ByteArrayInputStream(body);
                    GZIPInputStream gis = new GZIPInputStream(bais, 256);

                    StringBuilder bodyBuilder = new StringBuilder();
                    byte[] temp = new byte[256];
                    int size;
                    while ((size = gis.read(temp)) != -1) {
                        bodyBuilder.append(new String(temp, 0, size));
                    }

                    gis.close();
                    bais.close();

                    // scrubBody returns an empty string when the text is not a JSON object, so a
                    // non-object body logs as -d "".
                    String scrubbedBody = scrubBody(bodyBuilder.toString()).replace("\"", "\\\"");
                    curlBuilder.append(scrubbedBody);
                } else if (request instanceof JsonObjectRequest){
                    String requestBody = new String(body,
                            HttpHeaderParser.parseCharset(request.getHeaders(),
                                    "utf-8"));
                    curlBuilder.append(scrubBody(requestBody).replace("\"", "\\\""));
                } else {
                    // Other request types are decoded with the charset from the headers, falling
                    // back to utf-8. They are written as is, with only their quotes escaped.
                    String requestBody = new String(body,
                                                    HttpHeaderParser.parseCharset(request.getHeaders(),
                                                                                  "utf-8"));
                    curlBuilder.append(requestBody.replace("\"", "\\\""));
                }
                curlBuilder.append("\"");
            }

            // Header values are placed inside single quotes without escaping, and getHeaders() is
            // called again for every value lookup.
            for (String header : request.getHeaders().keySet()) {
                curlBuilder.append(" -H '");
                curlBuilder.append(header);
                curlBuilder.append(": ");
                if (!isSensitiveHeader(header)) {
                    curlBuilder.append(request.getHeaders().get(header));
                } else {
                    curlBuilder.append("<REDACTED>");
                }
                curlBuilder.append("'");
            }
            curlBuilder.append(" ");
            curlBuilder.append("\"");
            curlBuilder.append(request.getUrl());
            curlBuilder.append("\"");

            logger.noise(curlBuilder.toString());
        } catch (Exception e) {
            logger.error("Unable to get body of response or headers for curl logging");
        }
    }

    private static boolean isDiagnosticRequest(Request<?> request) {
        // Plain substring test, so any URL containing this segment anywhere counts as diagnostic.
        return request.getUrl().contains("/v1/private/sdk_diagnostic");
    }

    private static boolean isSensitiveHeader(String header) {
        return sensitiveHeaders.contains(header);
    }

    private static IndexedStreams.Pair2<String, String> redactHeader(String key, String value) {
        String redactedValue;
        if (sensitiveHeaders.contains(key)) {
            redactedValue = "<REDACTED>";
        } else {
            redactedValue = value;
        }
        return IndexedStreams.Pair2.of(key, redactedValue);
    }

    /**
     * Each entry goes through redactHeader, which keeps the key and swaps only a sensitive value
     * for <REDACTED>.
     */
    public static Map<String, String> scrubHeaders(Map<String, String> unscrubbedHeaders) {
        return Multimaps2.mapEntries(unscrubbedHeaders, CurlLogger::redactHeader);
    }

    public static String scrubBody(String body) {
        try {
            // A parse failure or a non-object root, such as a top-level array, throws and falls
            // into the catch, so both cases yield "".
            JsonObject json = new JsonParser().parse(body).getAsJsonObject();
            return scrubJson(json).toString();
        } catch (Exception e) {
            // There's a variety of things that could go wrong getting in here, including the body
            // not being a json object
            return "";
        }
    }

    /**
     * Builds a new JsonObject rather than editing the input. For
     * {"driver_code":"x","meta":{"key":1},"n":2} it redacts driver_code and meta.key and keeps n.
     */
    public static JsonObject scrubJson(JsonObject json) {
        JsonObject scrubbed = new JsonObject();
        Stream.of(json.entrySet())
              .forEach(entry -> scrubEntry(scrubbed, entry));
        return scrubbed;
    }

    private static void scrubEntry(JsonObject scrubbed, Map.Entry<String, JsonElement> entry) {
        // The object check runs before the key check, so a sensitive key whose value is an object
        // is descended into instead of replaced. Arrays and primitives are judged only by their
        // own key.
        if (entry.getValue().isJsonObject()) {
            scrubbed.add(entry.getKey(), scrubJson(entry.getValue().getAsJsonObject()));
        } else {
            scrubbed.add(entry.getKey(), redactIfSensitive(entry.getKey(), entry.getValue()));
        }
    }

    private static JsonElement redactIfSensitive(String key, JsonElement value) {
        if (sensitiveBodyKeys.contains(key)) {
            return new JsonParser().parse("<REDACTED>");
        }
        return value;
    }

    public static String describeMessage(PNMessageResult pubnubMessage) {
        // Each non-null field is followed by a newline, while a null field adds nothing. With a
        // null message the output therefore starts "message: actualChannel: ".
        return "message: "
               + stringOrEmpty(pubnubMessage.getMessage())
               + "actualChannel: "
               + stringOrEmpty(pubnubMessage.getActualChannel())
               + "subscribedChannel: "
               + stringOrEmpty(pubnubMessage.getSubscribedChannel())
               + "timeToken: "
               + stringOrEmpty(pubnubMessage.getTimetoken())
               + "userMeta: "
               + stringOrEmpty(pubnubMessage.getUserMetadata());
    }

    private static String stringOrEmpty(Object message) {
        if (message == null) {
            return "";
        } else {
            return message.toString() + "\n";
        }
    }

    /**
     * Maps integer method codes -1 through 7 to names. Any other code returns text containing the
     * number instead of throwing.
     */
    public static String methodName(int method){
        switch (method){
            case -1:
                return "DEPRECATED_GET_OR_POST";
            case 0:
                return "GET";
            case 1:
                return "POST";
            case 2:
                return "PUT";
            case 3:
                return "DELETE";
            case 4:
                return "HEAD";
            case 5:
                return "OPTIONS";
            case 6:
                return "TRACE";
            case 7:
                return "PATCH";
            default:
                return "Unkown method for method int: " + method;
        }
    }
}
