/*
 * Converts a RouteInfo to and from JSON that carries only its device metrics. Gson calls serialize
 * or deserialize, which cast or delegate to writeMetrics and readMetrics, and those map each
 * MetricSnapshot through toMetricJson or fromMetricJson. Reading accepts the array either directly
 * under "device_metrics" or inside an object under that same key. It fills defaults for absent or
 * null optional fields. Only device metrics survive a round trip, since readMetrics sets nothing
 * else on the RouteInfo builder.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.device.metrics.ImmutableMetricSnapshot;
import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.android.sdk.device.metrics.MetricType;
import io.foxtrot.android.sdk.operations.models.RouteInfo;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.gson.JsonDeserializationContext;
import io.foxtrot.deps.google.gson.JsonDeserializer;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.gson.JsonParseException;
import io.foxtrot.deps.google.gson.JsonSerializationContext;
import io.foxtrot.deps.google.gson.JsonSerializer;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import java.lang.reflect.Type;
import java.util.Collection;

public class DeviceMetricsTypeAdapter implements JsonDeserializer, JsonSerializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) throws JsonParseException {
        return readMetrics(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object argument, Type typeOfArgument, JsonSerializationContext context) {
        // The cast throws ClassCastException if Gson is given this adapter for a type other than
        // RouteInfo.
        return writeMetrics((RouteInfo) argument, typeOfArgument, context);
    }

    public RouteInfo readMetrics(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement metrics = jsonObject.get("device_metrics");
        // the metrics array may be wrapped in an object under the same key
        if (metrics.isJsonObject())
            metrics = metrics.getAsJsonObject().get("device_metrics");
        // Each array element must be a JSON object, because getAsJsonObject throws
        // IllegalStateException otherwise. Elements are converted in array order.
        Collection<MetricSnapshot> metrics1 = Stream.of(metrics.getAsJsonArray())
                .map(JsonElement::getAsJsonObject)
                .map(this::fromMetricJson)
                .collect(ListCollector.toImmutableList());
        return RouteInfo.builder()
                .setDeviceMetrics(metrics1)
                .build();
    }

    public JsonElement writeMetrics(RouteInfo src, Type type, JsonSerializationContext context) {
        return GsonUtils.toJsonObject(
                ImmutableMap.of(
                        "device_metrics",
                        Stream.of(src.getDeviceMetrics())
                                .map(this::toMetricJson)
                                .collect(ListCollector.toImmutableList())
                )
        );
    }

    private JsonObject toMetricJson(MetricSnapshot device) {
        JsonObject retVal = new JsonObject();
        // The enum constant's name is written under "type", which fromMetricJson reads back
        // through MetricType.fromName.
        retVal.addProperty("type", device.getType().name());
        retVal.addProperty("timestamp", device.getTimestamp());
        retVal.addProperty("seq", device.getSequence());
        retVal.addProperty("was_synced", device.wasClockSynced());
        retVal.addProperty("installation_nonce", device.getInstallationNonce());
        retVal.addProperty("value", device.getValue());
        return retVal;
    }

    private ImmutableMetricSnapshot fromMetricJson(JsonObject metricJo) {
        ImmutableMetricSnapshot.MetricSnapshotBuilder b = ImmutableMetricSnapshot.builder();
        // If neither "type" nor "name" is present, get returns null and getAsString throws a
        // NullPointerException.
        if (metricJo.has("type")) {
            b.setType(MetricType.fromName(metricJo.get("type").getAsString()));
        } else {
            // otherwise read the metric type from 'name'
            b.setType(MetricType.fromName(metricJo.get("name").getAsString()));
        }

        // timestamp and value are required. Unlike seq, installation_nonce and was_synced, they
        // have no default.
        b.setTimestamp(metricJo.get("timestamp").getAsLong());
        b.setValue(metricJo.get("value").getAsString());

        // An absent seq and a JSON-null seq are treated alike. Both {"seq": null} and a missing
        // "seq" give sequence -1. The blocks below follow the same pattern, giving installation
        // nonce -1 and was_synced false.
        if (metricJo.has("seq") && !metricJo.get("seq").isJsonNull()) {
            b.setSequence(metricJo.get("seq").getAsLong());
        } else {
            b.setSequence(-1L);
        }

        if (metricJo.has("installation_nonce") && !metricJo.get("installation_nonce").isJsonNull()) {
            b.setInstallationNonce(metricJo.get("installation_nonce").getAsInt());
        } else {
            b.setInstallationNonce(-1);
        }

        if (metricJo.has("was_synced") && !metricJo.get("was_synced").isJsonNull()) {
            b.setWasClockSynced(metricJo.get("was_synced").getAsBoolean());
        } else {
            b.setWasClockSynced(false);
        }

        return b.build();
    }
}
