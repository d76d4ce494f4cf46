/*
 * Posts four kinds of records: events, diagnostics, traces and metrics. Each takes the same user
 * key, session key, millisecond timestamp and JSON attributes, and each answers asynchronously
 * with an ApiResponse.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

public interface ReportSender
{
    ListenableFuture<ApiResponse> postEvent(final String userKey, final String sessionKey, final long timeStampMillis, final JsonObject attributes);

    ListenableFuture<ApiResponse> postDiagnostic(final String userKey, final String sessionKey, final long timeStampMillis, final JsonObject attributes);

    ListenableFuture<ApiResponse> postTrace(final String userKey, final String sessionKey, final long timeStampMillis, final JsonObject attributes);

    ListenableFuture<ApiResponse> postMetric(final String userKey, final String sessionKey, final long timeStampMillis, final JsonObject attributes);
}
