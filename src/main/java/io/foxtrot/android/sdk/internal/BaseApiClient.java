/*
 * Shared base for the API clients. It turns a relative endpoint into a full URL and sends a JSON
 * body through the ReportSender with a request timeout. There are four request families: plain,
 * signed, authenticated and raw. They call postEvent, postDiagnostic, postTrace and postMetric
 * respectively, and each has a variant using the default RequestTimeout and one taking an explicit
 * time and unit. Every send passes the timeout to the sender in milliseconds and also runs the
 * returned future through the ScheduledExecutor's withTimeout, turning a TimeoutException into a
 * CausedException. Subclasses chain their parsing onto the returned futures through the same
 * executor.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BaseApiClient {

    private final ReportSender requester;
    /**
     * Holds two base URLs: getKey() prefixes withBaseUrl paths and getValue() prefixes
     * withAltBaseUrl paths.
     */
    protected final Selection endpoints;
    protected final ScheduledExecutor futures;
    protected final RequestTimeout timeout;

    /**
     * A fresh JsonObject per call, so a body that one request mutates never leaks into another.
     */
    public JsonObject emptyBody() {
        return new JsonObject();
    }

    protected BaseApiClient(
            ReportSender requester,
            Selection endpoints,
            ScheduledExecutor futures,
            RequestTimeout timeout) {
        this.requester = requester;
        this.endpoints = endpoints;
        this.futures = futures;
        this.timeout = timeout;
    }

    /**
     * Plain concatenation with no separator handling. Endpoints here are written with a leading
     * '/', so a base ending in '/' would put '//' in the URL.
     */
    protected String withBaseUrl(String endpoint) {
        return endpoints.getKey() + endpoint;
    }

    protected String withAltBaseUrl(String endpoint) {
        return endpoints.getValue() + endpoint;
    }

    protected ListenableFuture<ApiResponse> sendRequest(
            String endpoint,
            String label,
            JsonObject body
    ) {
        // Uses the configured default; with the builder default this sends with time 120000 and
        // unit MILLISECONDS.
        return sendRequestWithTimeout(
                endpoint,
                label,
                body,
                timeout.getTimeoutMillis(),
                TimeUnit.MILLISECONDS
        );
    }

    ListenableFuture<ApiResponse> sendRequestWithTimeout(
            String endpoint,
            String label,
            JsonObject body,
            long time,
            TimeUnit unit
    ) {
        // The sender gets the timeout converted to milliseconds (for example 2 SECONDS becomes
        // 2000), while withTimeout keeps the original time and unit, so both describe the same
        // span.
        ListenableFuture<ApiResponse> result =
                requester.postEvent(endpoint, label, unit.toMillis(time), body);
        return withTimeout(result, time, unit);
    }

    protected ListenableFuture<ApiResponse> sendSignedRequest(
            String endpoint,
            String label,
            JsonObject body
    ) {
        return sendSignedRequestWithTimeout(
                endpoint,
                label,
                body,
                timeout.getTimeoutMillis(),
                TimeUnit.MILLISECONDS
        );
    }

    ListenableFuture<ApiResponse> sendSignedRequestWithTimeout(
            String endpoint,
            String label,
            JsonObject body,
            long time,
            TimeUnit unit
    ) {
        ListenableFuture<ApiResponse> result =
                requester.postDiagnostic(endpoint, label, unit.toMillis(time), body);
        return withTimeout(result, time, unit);
    }

    protected ListenableFuture<ApiResponse> sendAuthenticatedRequest(
            String endpoint,
            String label,
            JsonObject body
    ) {
        return sendAuthenticatedRequestWithTimeout(
                endpoint,
                label,
                body,
                timeout.getTimeoutMillis(),
                TimeUnit.MILLISECONDS
        );
    }

    ListenableFuture<ApiResponse> sendAuthenticatedRequestWithTimeout(
            String endpoint,
            String label,
            JsonObject body,
            long time,
            TimeUnit unit
    ) {
        ListenableFuture<ApiResponse> result =
                requester.postTrace(endpoint, label, unit.toMillis(time), body);
        return withTimeout(result, time, unit);
    }

    protected ListenableFuture<ApiResponse> sendRawRequest(
            String endpoint,
            String label,
            JsonObject body
    ) {
        return sendRawRequestWithTimeout(
                endpoint,
                label,
                body,
                timeout.getTimeoutMillis(),
                TimeUnit.MILLISECONDS
        );
    }

    ListenableFuture<ApiResponse> sendRawRequestWithTimeout(
            String endpoint,
            String label,
            JsonObject body,
            long timeoutMillis,
            TimeUnit unit
    ) {
        ListenableFuture<ApiResponse> result =
                requester.postMetric(endpoint, label, unit.toMillis(timeoutMillis), body);
        return withTimeout(result, timeoutMillis, unit);
    }

    private <T> ListenableFuture<T> withTimeout(
            ListenableFuture<T> response,
            long time,
            TimeUnit unit
    ) {
        // The timeout wrapper's TimeoutException is replaced by a CausedException that carries it
        // as the cause, so a timeout from any request family surfaces as one exception type.
        ListenableFuture<T> result = futures.withTimeout(response, time, unit);
        return futures.catching(
                result,
                TimeoutException.class,
                (TimeoutException e) -> rethrowTimeout(e)
        );
    }

    /**
     * Generic in T only so it fits as the fallback function of catching; it never returns
     * normally.
     */
    private static <T> T rethrowTimeout(TimeoutException e) {
        throw new CausedException(e);
    }
}
