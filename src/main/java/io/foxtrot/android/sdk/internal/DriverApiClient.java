/*
 * Driver-facing API client: it builds JSON bodies from driver data, posts them to base-URL
 * endpoints through BaseApiClient's request families, and maps each reply through
 * futures.transform. Lookup by API key is a two-request chain. The first reply supplies a
 * driver_code secret that the second request needs, and the final StringPair combines the key from
 * the second reply with the dc_ext_id from the first. Other calls use the driver's auth token as
 * the label and either parse one field or a settings object, or discard the reply and complete
 * with null. Nothing is caught here, so request failures and parsing exceptions are not converted.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.ClientConfig;
import io.foxtrot.common.core.models.Driver;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

public class DriverApiClient extends BaseApiClient implements
        DriverRouteService<DeviceInfo> {

    private DriverApiClient(
            ReportSender requester,
            Selection endpoints,
            ScheduledExecutor futures,
            RequestTimeout timeout) {
        super(requester, endpoints, futures, timeout);
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static DriverApiClient create(
            ReportSender requester,
            Selection endpoints,
            ScheduledExecutor futures,
            RequestTimeout timeout) {
        return new DriverApiClient(requester, endpoints, futures, timeout);
    }

    /**
     * apiKey is the label for both requests of the chain. transformAsync needs the driver reply
     * before it can build the key request, so if the first request fails the second is never sent.
     */
    @Override
    public ListenableFuture<StringPair> findByDriverFiltered(String apiKey, Driver driver, Optional<String> phone) {
        // ImmutableMap rejects null values, so the name goes through nullToJsonNull and the
        // Optional phone through optionalToValue before the map is built.
        JsonObject body = GsonUtils.toJsonObject(
                ImmutableMap.<String, Object>builder()
                        .put("ext_id", driver.getId())
                        .put("phone", GsonUtils.optionalToValue(phone))
                        .put("name", GsonUtils.nullToJsonNull(driver.getName()))
                        .build()
        );
        ListenableFuture<ApiResponse> responseFut =
                sendAuthenticatedRequest(
                        withBaseUrl("/v2/driver"),
                        apiKey,
                        body
                );
        return futures.transformAsync(
                responseFut,
                driverR -> requestDriverKey(driver, apiKey, driverR)
        );
    }

    /**
     * Declared throws Exception so it can serve as the async step of transformAsync. It reads
     * driver.driver_code from the first reply; a missing driver object or field makes this throw
     * before the key request is sent.
     */
    private ListenableFuture<StringPair> requestDriverKey(
            Driver driver,
            String apiKey,
            ApiResponse driverR
    ) throws Exception {
        JsonObject body = GsonUtils.toJsonObject(
                ImmutableMap.of(
                        "secret",
                        driverR
                                .getData()
                                .getAsJsonObject("driver")
                                .get("driver_code")
                                .getAsString(),
                        "ext_id",
                        driver.getId()
                )
        );
        // The first reply stays captured by the lambda below, so both replies are available when
        // the pair is built.
        ListenableFuture<ApiResponse> keyF = sendSignedRequest(
                withBaseUrl("/v2/driver/key"),
                apiKey,
                body
        );
        return futures.transform(
                keyF,
                (ApiResponse keyR) -> combineDriverSession(driverR, keyR)
        );
    }

    /**
     * Uses the same (key, dc_ext_id) order as parseDriverSession, so both lookup paths yield pairs
     * of one shape.
     */
    private static StringPair combineDriverSession(
            ApiResponse driverSession,
            ApiResponse secondResponse
    ) {
        String code = secondResponse.getData().get("key").getAsString();
        String carrierId = driverSession
                .getData()
                .getAsJsonObject("driver")
                .get("dc_ext_id")
                .getAsString();
        return StringPair.of(code, carrierId);
    }

    /**
     * The login token travels in the body as login_token, while the request itself is sent with an
     * empty label.
     */
    @Override
    public ListenableFuture<StringPair> findByDriver(Driver driver, String loginToken) {
        // The session path embeds the driver id through String.format; for example, id 42 gives
        // /v2/drivers/42/sessions.
        JsonObject body = GsonUtils.toJsonObject(ImmutableMap.of("login_token", loginToken));
        ListenableFuture<ApiResponse> response =
                sendSignedRequest(
                        withBaseUrl(String.format("/v2/drivers/%s/sessions", driver.getId())),
                        "",
                        body
                );
        return futures.transform(response, (ApiResponse r) -> parseDriverSession(r));
    }

    /**
     * Both values come from one reply here: key at the top level and dc_ext_id inside the driver
     * object.
     */
    private static StringPair parseDriverSession(ApiResponse drivers) {
        JsonObject driver = drivers.getData().getAsJsonObject("driver");
        return StringPair.of(
                drivers.getData().get("key").getAsString(),
                driver.get("dc_ext_id").getAsString()
        );
    }

    /**
     * Registers deviceToken as a device token for platform PUBNUB and yields the channel name from
     * the reply.
     */
    @Override
    public ListenableFuture<String> registerDeviceToken(DriverAssignment driver, String deviceToken) {
        JsonObject body = GsonUtils.toJsonObject(
                ImmutableMap.of("platform", "PUBNUB", "device_token", deviceToken)
        );
        ListenableFuture<ApiResponse> response =
                sendSignedRequest(
                        withBaseUrl("/v1/driver/register_device_token"),
                        driver.getAuthToken(),
                        body
                );
        return futures.transform(response, (ApiResponse r) -> parseChannel(r));
    }

    /**
     * Expects a top-level channel string; a missing member makes get return null and getAsString
     * throw.
     */
    private static String parseChannel(ApiResponse response) {
        return response
                .getData()
                .get("channel")
                .getAsString();
    }

    @Override
    public ListenableFuture<ClientConfig> loadSettings(DriverAssignment driver) {
        // Plain request with an empty body, labelled with the driver's auth token.
        ListenableFuture<ApiResponse> response =
                sendRequest(withBaseUrl("/v1/android/sdk/settings"), driver.getAuthToken(), emptyBody());
        return futures.transform(response, (ApiResponse r) -> parseSettings(r));
    }

    private static ClientConfig parseSettings(ApiResponse settings) {
        return toSettings(settings.getData());
    }

    @Override
    public ListenableFuture<Void> uploadDeviceInfo(DriverAssignment driver, DeviceInfo info) {
        // The future completes with null once the signed upload succeeds; the reply content is
        // ignored.
        JsonObject body = RouteJson.deviceInfoToJson(info);
        return futures.transform(
                sendSignedRequest(
                        withBaseUrl("/v2/driver/android_device_info"),
                        driver.getAuthToken(),
                        body
                ),
                (ApiResponse r) -> discardResponse(r)
        );
    }

    /**
     * Requires keys and config objects in the reply. Two strings are read from keys, and the whole
     * config object becomes a String map through GsonUtils.toMap. Any missing member throws, so
     * loading fails instead of yielding a partial ClientConfig.
     */
    private static ClientConfig toSettings(JsonObject rawConfig) {
        JsonObject keys = rawConfig.getAsJsonObject("keys");
        String subKey = keys.get("pubnub_sub_key").getAsString();
        String bugsnagKey = keys.get("bugsnag_key").getAsString();
        JsonObject config = rawConfig.getAsJsonObject("config");
        return ClientConfig
                .builder()
                .setPubnubSubKey(subKey)
                .setBugsnagKey(bugsnagKey)
                .setConfig(GsonUtils.<String>toMap(config))
                .build();
    }

    /**
     * Maps any reply to null to fit ListenableFuture<Void>.
     */
    private static Void discardResponse(ApiResponse response) {
        return null;
    }
}
