/*
 * Holds one shared Gson instance with custom adapters for fifteen model types and exposes static
 * parse and toJson helpers for them. Several adapters call back into these helpers for nested
 * values, so a nested TimestampedKey is always shaped by the same adapter as a top-level one. The
 * auth token pair is the exception, because it builds and reads its object directly without Gson.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.operations.models.DeliveryQueueGroup;
import io.foxtrot.android.sdk.operations.models.DeliveryRef;
import io.foxtrot.android.sdk.operations.models.DeviceInfoHolder;
import io.foxtrot.android.sdk.operations.models.DriverRoute;
import io.foxtrot.android.sdk.operations.models.Envelope;
import io.foxtrot.android.sdk.operations.models.QueueGroupHolder;
import io.foxtrot.android.sdk.operations.models.Receipt;
import io.foxtrot.android.sdk.operations.models.RouteInfo;
import io.foxtrot.android.sdk.operations.models.RouteMetaIdSet;
import io.foxtrot.android.sdk.operations.models.RouteSnapshotKey;
import io.foxtrot.android.sdk.operations.models.TemporalRouteMetaList;
import io.foxtrot.android.sdk.operations.models.TimestampedLeId;
import io.foxtrot.android.sdk.operations.models.TxidQueueGroup;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.deps.google.gson.Gson;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

/**
 * Model serialization to/from JSON.
 */
public class ModelGson {

  /**
   * Built once when the class loads and shared by every helper. The adapters only reach back into
   * ModelGson while converting, after this field exists, so the circular use is not a problem. A
   * model type added without a registration here is not handled by any of these adapters.
   */
  private static final Gson gson = GsonUtils.createGsonBuilder()
      .registerTypeAdapter(AssignmentRecord.class, new SessionAdapter())
      .registerTypeAdapter(DriverRoute.class, new RouteTypeAdapter())
      .registerTypeAdapter(TxidQueueGroup.class, new TransactionRefAdapter())
      .registerTypeAdapter(TimestampedKey.class, new ClientIdentityTypeAdapter())
      .registerTypeAdapter(QueueGroupHolder.class, new RouteRefAdapter())
      .registerTypeAdapter(DeliveryQueueGroup.class, new RouteDeliveriesAdapter())
      .registerTypeAdapter(Receipt.class, new DeliveryAttemptsAdapter())
      .registerTypeAdapter(Envelope.class, new RouteAttemptsAdapter())
      .registerTypeAdapter(DeviceInfoHolder.class, new DeviceStatusAdapter())
      .registerTypeAdapter(DeliveryRef.class, new OperationTypeAdapter())
      .registerTypeAdapter(RouteInfo.class, new DeviceMetricsTypeAdapter())
      .registerTypeAdapter(RouteMetaIdSet.class, new TemporalRouteIdsAdapter())
      .registerTypeAdapter(TemporalRouteMetaList.class, new TemporalRouteListAdapter())
      .registerTypeAdapter(RouteSnapshotKey.class, new SnapRecordAdapter())
      .registerTypeAdapter(TimestampedLeId.class, new TimedOperationTypeAdapter())
      .create();

  /**
   * AssignmentRecord goes through SessionAdapter. Gson's toJsonTree turns a null argument into
   * JsonNull, so getAsJsonObject then throws IllegalStateException. The same happens in every
   * toJson helper here when an adapter writes something other than an object.
   */
  public static JsonObject coordinatesToJson(final AssignmentRecord coordinates) {
    return gson.toJsonTree(coordinates).getAsJsonObject();
  }

  /**
   * Gson's fromJson returns null for a null element instead of calling the adapter, and the same
   * holds for each parse helper here.
   */
  public static AssignmentRecord parseCoordinates(final JsonElement coordinates) {
    return gson.fromJson(coordinates, AssignmentRecord.class);
  }

  /**
   * DriverRoute is converted by RouteTypeAdapter.
   */
  public static JsonObject routeRequestToJson(final DriverRoute request) {
    return gson.toJsonTree(request).getAsJsonObject();
  }

  public static DriverRoute parseRouteRequest(final JsonElement request) {
    return gson.fromJson(request, DriverRoute.class);
  }

  /**
   * TxidQueueGroup is converted by TransactionRefAdapter, so the element needs txid and route_id
   * fields.
   */
  public static TxidQueueGroup parseTransactionRef(final JsonElement txRef) {
    return gson.fromJson(txRef, TxidQueueGroup.class);
  }

  public static JsonObject transactionRefToJson(final TxidQueueGroup request) {
    return gson.toJsonTree(request).getAsJsonObject();
  }

  /**
   * QueueGroupHolder is converted by RouteRefAdapter, and its nested route_id object goes back
   * through parseDeliveryId.
   */
  public static QueueGroupHolder parseRouteRef(final JsonElement routeRef) {
    return gson.fromJson(routeRef, QueueGroupHolder.class);
  }

  public static JsonObject routeRefToJson(final QueueGroupHolder model) {
    return gson.toJsonTree(model).getAsJsonObject();
  }

  /**
   * DeliveryQueueGroup is converted by RouteDeliveriesAdapter.
   */
  public static DeliveryQueueGroup parseRouteDeliveries(final JsonElement routeRef) {
    return gson.fromJson(routeRef, DeliveryQueueGroup.class);
  }

  public static JsonObject routeDeliveriesToJson(final DeliveryQueueGroup model) {
    return gson.toJsonTree(model).getAsJsonObject();
  }

  /**
   * DeviceInfoHolder is converted by DeviceStatusAdapter, which needs every one of its keys except
   * extra.
   */
  public static DeviceInfoHolder parseDeviceStatus(final JsonElement element) {
    return gson.fromJson(element, DeviceInfoHolder.class);
  }

  public static JsonObject deviceStatusToJson(final DeviceInfoHolder request) {
    return gson.toJsonTree(request).getAsJsonObject();
  }

  /**
   * DeliveryRef is converted by OperationTypeAdapter.
   */
  public static DeliveryRef parseDeliveryRef(final JsonElement element) {
    return gson.fromJson(element, DeliveryRef.class);
  }

  public static JsonObject deliveryRefToJson(final DeliveryRef request) {
    return gson.toJsonTree(request).getAsJsonObject();
  }

  /**
   * Receipt is converted by DeliveryAttemptsAdapter.
   */
  public static Receipt parseReceipt(final JsonElement element) {
    return gson.fromJson(element, Receipt.class);
  }

  public static JsonObject receiptToJson(final Receipt request) {
    return gson.toJsonTree(request).getAsJsonObject();
  }

  /**
   * Envelope is converted by RouteAttemptsAdapter.
   */
  public static Envelope parseEnvelope(final JsonElement element) {
    return gson.fromJson(element, Envelope.class);
  }

  public static JsonObject envelopeToJson(final Envelope request) {
    return gson.toJsonTree(request).getAsJsonObject();
  }

  /**
   * TimestampedKey is converted by ClientIdentityTypeAdapter. RouteRefAdapter and
   * RouteDeliveriesAdapter rely on this pair for their nested keys, so changing that format
   * changes theirs too.
   */
  public static JsonObject deliveryIdToJson(final TimestampedKey request) {
    return gson.toJsonTree(request).getAsJsonObject();
  }

  public static TimestampedKey parseDeliveryId(final JsonElement element) {
    return gson.fromJson(element, TimestampedKey.class);
  }

  /**
   * RouteInfo is converted by DeviceMetricsTypeAdapter.
   */
  public static RouteInfo parseRouteInfo(final JsonElement element) {
    return gson.fromJson(element, RouteInfo.class);
  }

  public static JsonObject routeInfoToJson(final RouteInfo request) {
    return gson.toJsonTree(request).getAsJsonObject();
  }

  /**
   * RouteMetaIdSet is converted by TemporalRouteIdsAdapter.
   */
  public static RouteMetaIdSet parseTemporalRouteIds(final JsonElement element) {
    return gson.fromJson(element, RouteMetaIdSet.class);
  }

  public static TemporalRouteMetaList parseTemporalRouteList(final JsonElement element) {
    return gson.fromJson(element, TemporalRouteMetaList.class);
  }

  public static JsonObject temporalRouteListToJson(final TemporalRouteMetaList list) {
    return gson.toJsonTree(list).getAsJsonObject();
  }

  /**
   * RouteSnapshotKey is converted by SnapRecordAdapter, where fox_id is optional.
   */
  public static RouteSnapshotKey parseSnapRecord(final JsonElement element) {
    return gson.fromJson(element, RouteSnapshotKey.class);
  }

  public static JsonObject snapRecordToJson(final RouteSnapshotKey record) {
    return gson.toJsonTree(record).getAsJsonObject();
  }

  /**
   * A missing auth_token makes get return null, and getAsString then throws NullPointerException.
   */
  public static String parseAuthToken(final JsonElement element) {
    final JsonObject object = element.getAsJsonObject();
    return object.get("auth_token").getAsString();
  }

  /**
   * Produces {"auth_token": token}, which parseAuthToken reads back. ImmutableMap.of throws
   * NullPointerException for a null token.
   */
  public static JsonObject authTokenToJson(final String token) {
    return GsonUtils.toJsonObject(ImmutableMap.of("auth_token", token));
  }

  /**
   * TimestampedLeId is converted by TimedOperationTypeAdapter.
   */
  public static JsonObject sessionToJson(final TimestampedLeId session) {
    return gson.toJsonTree(session).getAsJsonObject();
  }

  public static TimestampedLeId parseSession(final JsonElement element) {
    return gson.fromJson(element, TimestampedLeId.class);
  }
}
