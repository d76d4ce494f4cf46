/*
 * Route repository backed by HTTP calls. Each method builds a JSON body, sends it to a base-URL
 * endpoint through one of BaseApiClient's request families, and maps the reply through
 * futures.transform. Route and import ids are spliced into paths with StringUtils.format. Most
 * methods then pass the future through futures.catching, so a MessageException becomes a neutral
 * result: an empty Optional for lookups or null for Void calls. importRoute, listRoutes,
 * computeDurations and removeStops skip that step, so their MessageException reaches the caller.
 * No other exception type is caught anywhere here.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.common.core.models.JobResult;
import io.foxtrot.common.core.models.route.AttemptWithOperatingHours;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.common.core.models.route.RouteKey;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.gson.JsonArray;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.Multimap;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class RouteApiClient extends BaseApiClient implements RouteRepository {

    protected RouteApiClient(
            ReportSender requester,
            Selection endpoints,
            ScheduledExecutor futures,
            RequestTimeout timeout) {
        super(requester, endpoints, futures, timeout);
    }

    public static RouteApiClient create(
            ReportSender requester,
            Selection endpoints,
            ScheduledExecutor futures,
            RequestTimeout timeout) {
        return new RouteApiClient(requester, endpoints, futures, timeout);
    }

    /**
     * Signed request with the RouteJsonMapper body; only the reply's txid string is kept as the
     * result.
     */
    @Override
    public ListenableFuture<String> importRoute(String label, RouteDetails route) {
        JsonObject body = RouteJsonMapper.buildRouteJson(route);
        ListenableFuture<ApiResponse> response =
                sendSignedRequest(
                        withBaseUrl("/v2/driver/routes"),
                        label,
                        body
                );
        return futures.transform(response, (ApiResponse obs) -> parseTxid(obs));
    }

    private static String parseTxid(ApiResponse opt) {
        return opt.getData().get("txid").getAsString();
    }

    /**
     * Looks up the server route id for a client id. Any MessageException yields an empty Optional,
     * so callers cannot tell a not-found reply from another MessageException cause.
     */
    @Override
    public ListenableFuture<Optional<Long>> findRouteId(DriverAssignment driver, String clientId) {
        JsonObject body = GsonUtils.toJsonObject(ImmutableMap.of("client_id", clientId));
        ListenableFuture<ApiResponse> response =
                sendRequest(withBaseUrl("/v1/route/id"), driver.getAuthToken(), body);
        ListenableFuture<Optional<Long>> result =
                futures.transform(
                        response,
                        (ApiResponse opt) -> parseRouteId(opt)
                );
        return futures.catching(
                result,
                MessageException.class,
                (MessageException m) -> handleRouteIdError(m)
        );
    }

    /**
     * Wraps route_id as a long. A reply without it throws instead of returning empty, since only
     * MessageException is mapped to empty.
     */
    private static Optional<Long> parseRouteId(ApiResponse opt) {
        return Optional.of(opt.getData().get("route_id").getAsLong());
    }

    private static Optional<Long> handleRouteIdError(MessageException m) {
        return Optional.empty();
    }

    @Override
    public ListenableFuture<List<RouteKey>> listRoutes(DriverAssignment driver) {
        ListenableFuture<ApiResponse> response =
                sendRequest(
                        withBaseUrl("/v1/driver/routes/versions"),
                        driver.getAuthToken(),
                        emptyBody()
                );
        return futures.transform(response, (ApiResponse obs) -> parseRouteVersions(obs));
    }

    /**
     * Reads the routes array and converts each element with RouteJson.routeIdentityFromJson into
     * an immutable list in array order; an empty array gives an empty list.
     */
    private static List<RouteKey> parseRouteVersions(ApiResponse opt) {
        JsonArray rawVersions = opt.getData().get("routes").getAsJsonArray();
        Iterable<JsonElement> rawVersionsIt = rawVersions::iterator;
        return Stream
                .of(rawVersionsIt)
                .map((JsonElement route) -> toRoute(route))
                .collect(ListCollector.<RouteKey>toImmutableList());
    }

    /**
     * The cast assumes every array element is an object; any other element type throws
     * ClassCastException.
     */
    private static RouteKey toRoute(JsonElement route) {
        return RouteJson.routeIdentityFromJson((JsonObject) route);
    }

    /**
     * Three outcomes: an Optional of JobResult.empty() while the job is pending, an Optional of a
     * success result when it is done, and an empty Optional when the request fails with
     * MessageException.
     */
    @Override
    public ListenableFuture<Optional<JobResult>> findImportStatus(String label, String importId) {
        // The base URL is prefixed before formatting, so the placeholder is filled after
        // concatenation; import id abc gives the base followed by /v1/import/status/abc.
        ListenableFuture<ApiResponse> response =
                sendRequest(
                        StringUtils.format(withBaseUrl("/v1/import/status/%s"), importId),
                        label,
                        emptyBody()
                );
        ListenableFuture<Optional<JobResult>> result =
                futures.transform(
                        response,
                        (ApiResponse opt) -> parseImportStatus(opt)
                );
        return futures.catching(result, MessageException.class, RouteApiClient::handleImportStatusError);
    }

    /**
     * For a finished job only the first element of route_ids is used. An empty array makes get(0)
     * throw, which is not caught because it is not a MessageException.
     */
    private static Optional<JobResult> parseImportStatus(ApiResponse opt) {
        if (opt.isPending()) {
            return Optional.of(JobResult.empty());
        } else {
            return Optional.of(
                    JobResult.success(opt
                            .getData()
                            .getAsJsonArray("route_ids")
                            .get(0)
                            .getAsLong())
            );
        }
    }

    private static Optional<JobResult> handleImportStatusError(MessageException m) {
        return Optional.empty();
    }

    /**
     * Asks for the route with with_deliveries set to true and parses the route object; a
     * MessageException gives an empty Optional instead of a failure.
     */
    @Override
    public ListenableFuture<Optional<RouteDetails>> findRoute(DriverAssignment driver, long routeId) {
        JsonObject body = GsonUtils.toJsonObject(ImmutableMap.of("with_deliveries", true));
        ListenableFuture<ApiResponse> response =
                sendRequest(
                        StringUtils.format(withBaseUrl("/v2/route/%d"), routeId),
                        driver.getAuthToken(),
                        body
                );
        ListenableFuture<Optional<RouteDetails>> result =
                futures.transform(
                        response,
                        (ApiResponse opt) -> parseRouteResponse(opt)
                );
        return futures.catching(
                result,
                MessageException.class,
                RouteApiClient::handleRouteError
        );
    }

    private static Optional<RouteDetails> parseRouteResponse(ApiResponse opt) {
        return Optional.of(RouteJson.routeFromJson(opt.getData().getAsJsonObject("route")));
    }

    private static Optional<RouteDetails> handleRouteError(MessageException m) {
        return Optional.empty();
    }

    /**
     * Posts to the route's finish endpoint as an authenticated request. A MessageException is
     * swallowed, and the future completes with null just as on success.
     */
    @Override
    public ListenableFuture<Void> deleteRoute(DriverAssignment driver, long routeId) {
        ListenableFuture<ApiResponse> response =
                sendAuthenticatedRequest(
                        StringUtils.format(withBaseUrl("/v2/route/%d/finish"), routeId),
                        driver.getAuthToken(),
                        emptyBody()
                );
        ListenableFuture<Void> result =
                futures.transform(response, (ApiResponse opt) -> discardFinishResponse(opt));
        return futures.catching(
                result,
                MessageException.class,
                RouteApiClient::handleFinishError
        );
    }

    private static Void discardFinishResponse(ApiResponse opt) {
        return null;
    }

    private static Void handleFinishError(MessageException m) {
        return null;
    }

    /**
     * Serializes the placed attempts with routeDeliveriesToJson(placed, true). It returns the
     * Map<String, Long> that idsByClientIdFromJson builds from the reply's attempts array. Errors
     * are not caught here.
     */
    @Override
    public ListenableFuture<Map<String, Long>> computeDurations(
            DriverAssignment driver,
            Multimap<Long, AttemptWithOperatingHours> placed
    ) {
        JsonObject body = GsonUtils.toJsonObject(
                ImmutableMap.of(
                        "attempts",
                        RouteJson.routeDeliveriesToJson(placed, true)
                )
        );
        ListenableFuture<ApiResponse> response =
                sendSignedRequest(withBaseUrl("/v2/delivery/attempts"), driver.getAuthToken(), body);
        return futures.transform(response, (ApiResponse deliveries) -> parseDeliveryAttempts(deliveries));
    }

    private static Map<String, Long> parseDeliveryAttempts(ApiResponse deliveries) {
        return RouteJson.idsByClientIdFromJson(deliveries.getData().getAsJsonArray("attempts"));
    }

    /**
     * Sends the ids under delivery_ids to the undo endpoint and completes with null; an empty set
     * is still sent, since nothing checks for it.
     */
    @Override
    public ListenableFuture<Void> removeStops(DriverAssignment driver, Set<Long> assignedIds) {
        JsonObject body = GsonUtils.toJsonObject(
                ImmutableMap.of("delivery_ids", assignedIds)
        );
        ListenableFuture<ApiResponse> response =
                sendSignedRequest(withBaseUrl("/v2/delivery/attempts/undo"), driver.getAuthToken(), body);
        return futures.transform(response, (ApiResponse opt) -> discardUndoResponse(opt));
    }

    private static Void discardUndoResponse(ApiResponse opt) {
        return null;
    }

    /**
     * The only method here that uses the raw request family (postMetric). Route id 7 gives
     * /v2/routes/7, and a MessageException completes with null.
     */
    @Override
    public ListenableFuture<Void> clearRoute(DriverAssignment driver, long routeId) {
        ListenableFuture<ApiResponse> response =
                sendRawRequest(
                        StringUtils.format(
                                withBaseUrl("/v2/routes/%d"),
                                routeId
                        ),
                        driver.getAuthToken(),
                        emptyBody()
                );
        ListenableFuture<Void> result =
                futures.transform(response, (ApiResponse opt) -> discardDeleteResponse(opt));
        return futures.catching(
                result,
                MessageException.class,
                RouteApiClient::handleDeleteError
        );
    }

    private static Void discardDeleteResponse(ApiResponse opt) {
        return null;
    }

    private static Void handleDeleteError(MessageException m) {
        return null;
    }

    /**
     * Builds the exception without throwing it; recordEvent hands it to orElseThrow, with the
     * route label in the message.
     */
    private static BasicException routeNotFound(String routeId) {
        return new BasicException(String.format("route: %s had no foxId", routeId));
    }

    /**
     * Requires foxRouteId to be present. When it is empty, orElseThrow throws BasicException from
     * this call itself, before any request, not through the returned future. The snapshot client
     * id and timestamp go into the body of a signed request, and a MessageException completes with
     * null.
     */
    @Override
    public ListenableFuture<Void> recordEvent(
            String label,
            String snapshotClientId,
            String routeLabel,
            Optional<Long> foxRouteId,
            long timestampMillis
    ) {
        Long fox = foxRouteId.orElseThrow(() -> routeNotFound(routeLabel));
        ListenableFuture<ApiResponse> response = sendSignedRequest(
                StringUtils.format(withBaseUrl("/v2/routes/%d/snapshots"), fox),
                label,
                GsonUtils.toJsonObject(
                        ImmutableMap.<String, Object>of(
                                "snapshot_client_id",
                                snapshotClientId,
                                "taken_timestamp_millis",
                                timestampMillis
                        )
                )
        );
        ListenableFuture<Void> result =
                futures.transform(
                        response,
                        (ApiResponse obs) -> discardSnapshotResponse(obs)
                );
        return futures.catching(
                result,
                MessageException.class,
                RouteApiClient::handleSnapshotError
        );
    }

    private static Void discardSnapshotResponse(ApiResponse opt) {
        return null;
    }

    private static Void handleSnapshotError(MessageException m) {
        return null;
    }

    /**
     * from is the route id in the start path and to is sent as start_time_millis. For example,
     * from 7 and to 1000 post start_time_millis 1000 to /v2/routes/7/start.
     */
    @Override
    public ListenableFuture<Void> saveLink(
            String label,
            Long from,
            Long to
    ) {
        ListenableFuture<ApiResponse> response = sendAuthenticatedRequest(
                StringUtils.format(withBaseUrl("/v2/routes/%d/start"), from),
                label,
                GsonUtils.toJsonObject(ImmutableMap.<String, Object>of("start_time_millis", to))
        );
        ListenableFuture<Void> result =
                futures.transform(response, (ApiResponse obs) -> discardStartResponse(obs));
        return futures.catching(result, MessageException.class, RouteApiClient::handleStartError);
    }

    private static Void discardStartResponse(ApiResponse opt) {
        return null;
    }

    private static Void handleStartError(MessageException m) {
        return null;
    }

    @Override
    public ListenableFuture<Void> deleteLink(
            String label,
            Long routeId,
            Long endTimestamp
    ) {
        // Posts endTimestamp as ended_time_millis to the route's ended_timestamp endpoint; a
        // MessageException completes with null, the same as success.
        ListenableFuture<ApiResponse> response = sendAuthenticatedRequest(
                StringUtils.format(
                        withBaseUrl("/v2/routes/%d/ended_timestamp"),
                        routeId
                ),
                label,
                GsonUtils.toJsonObject(ImmutableMap.<String, Object>of("ended_time_millis", endTimestamp))
        );
        ListenableFuture<Void> result =
                futures.transform(response, (ApiResponse opt) -> discardEndResponse(opt));
        return futures.catching(result, MessageException.class, RouteApiClient::handleEndError);
    }

    private static Void discardEndResponse(ApiResponse opt) {
        return null;
    }

    private static Void handleEndError(MessageException m) {
        return null;
    }
}
