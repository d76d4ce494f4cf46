/*
 * Sends driver data to the backend and reads pending diagnostic requests through the BaseApiClient
 * helpers. Each upload turns its input into a JsonObject with RouteJson, sends it with
 * sendSignedRequest using the session's auth token, and maps the ApiResponse to a Void future, so
 * callers learn only whether the call succeeded or failed. Metrics and route activities go to the
 * alternate base URL and also carry the token as an auth_token body field. fetchPendingData sends
 * an empty object with sendRequest and parses the reply into LogEntry2 entries.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.android.sdk.models.route.TemporalRouteMeta;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.android.sdk.operations.models.DeliveryRef;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.guava.base.Function;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Collection;
import java.util.List;

public class DriverApi extends BaseApiClient implements DataSyncApi {
  private DriverApi(ReportSender client, Selection sel, ScheduledExecutor executor,
                    RequestTimeout timeout) {
    super(client, sel, executor, timeout);
  }

  public static DriverApi create(ReportSender client, Selection sel, ScheduledExecutor executor,
                                 RequestTimeout timeout) {
    return new DriverApi(client, sel, executor, timeout);
  }

  @Override
  public ListenableFuture<Void> uploadOperation(DriverAssignment session,
                                                DeliveryRef result) {
    final JsonObject body = RouteJson.operationResultToJson(result);
    final ListenableFuture<ApiResponse> future =
        sendSignedRequest(withBaseUrl("/v1/private/sdk_diagnostic"), session.getAuthToken(), body);
    return futures.transform(future, (Function<ApiResponse, Void>) r -> ignoreDiagnosticResult(r));
  }

  @Override
  public ListenableFuture<Void> uploadMetrics(DriverAssignment session,
                                              Collection<MetricSnapshot> metrics) {
    // Only a NotFoundException thrown synchronously, while the body is built or the request is
    // started, is caught here, and it becomes an already-completed null future; an error that
    // arrives later through the returned future is not intercepted.
    try {
      final JsonObject body = RouteJson.metricsToJson(metrics);
      body.addProperty("auth_token", session.getAuthToken());
      final ListenableFuture<ApiResponse> future =
          sendSignedRequest(withAltBaseUrl("/v1/driver/device_metrics"), session.getAuthToken(), body);
      return futures.transform(future, (Function<ApiResponse, Void>) response -> ignoreMetricsResult(response));
    } catch (NotFoundException e) {
      return Futures.immediateFuture(null);
    }
  }

  @Override
  public ListenableFuture<Void> uploadRouteMetas(DriverAssignment session,
                                                 List<TemporalRouteMeta> activities) {
    final JsonObject body = RouteJson.routeActivitiesToJson(activities);
    body.addProperty("auth_token", session.getAuthToken());
    final ListenableFuture<ApiResponse> future =
        sendSignedRequest(withAltBaseUrl("/v1/route/activities"), session.getAuthToken(), body);
    return futures.transform(future, (Function<ApiResponse, Void>) response -> ignoreActivitiesResult(response));
  }


  @Override
  public ListenableFuture<List<LogEntry2>> fetchPendingData(DriverAssignment session) {
    final ListenableFuture<ApiResponse> future = sendRequest(withBaseUrl("/v1/private/driver/diagnostic_requests"), session.getAuthToken(),
        new JsonObject());
    return futures.transform(future, (Function<ApiResponse, List<LogEntry2>>) response -> parseDiagnosticRequests(response));
  }

  /**
   * Reads the diagnostic_requests array from the response data and converts each element with
   * RouteJson.dataRequestFromJson, collecting the results into an immutable list; an empty array
   * gives an empty list. A missing key makes the Gson lookup return null, so getAsJsonArray throws
   * and the transformed future fails.
   */
  private static List<LogEntry2> parseDiagnosticRequests(ApiResponse response) {
    return Stream.of(
        response.getData().get("diagnostic_requests").getAsJsonArray())
        .map(JsonElement::getAsJsonObject)
        .map(RouteJson::dataRequestFromJson)
        .collect(ListCollector.toImmutableList());
  }

  /**
   * The three ignore methods discard the response body; null is the only Void value, so each
   * upload future completes with null on any successful response.
   */
  private static Void ignoreActivitiesResult(ApiResponse response) {
    return null;
  }

  private static Void ignoreMetricsResult(ApiResponse response) {
    return null;
  }

  private static Void ignoreDiagnosticResult(ApiResponse response) {
    return null;
  }
}
