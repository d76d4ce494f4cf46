/*
 * Gson adapter for TxidQueueGroup, stored as a flat object of two strings: txid, and route_id,
 * which carries the queue group value.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.operations.models.TxidQueueGroup;
import io.foxtrot.deps.google.gson.JsonDeserializationContext;
import io.foxtrot.deps.google.gson.JsonDeserializer;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.gson.JsonParseException;
import io.foxtrot.deps.google.gson.JsonSerializationContext;
import io.foxtrot.deps.google.gson.JsonSerializer;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import java.lang.reflect.Type;

public final class TransactionRefAdapter implements JsonDeserializer, JsonSerializer {
  @Override
  public Object deserialize(final JsonElement json, final Type typeOfT,
                            final JsonDeserializationContext context) throws JsonParseException {
    return readTransactionRef(json, typeOfT, context);
  }

  @Override
  public JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
    // The cast throws ClassCastException for any object that is not a TxidQueueGroup.
    return writeTransactionRef((TxidQueueGroup) src, typeOfSrc, context);
  }

  public TxidQueueGroup readTransactionRef(final JsonElement json, final Type typeOfT,
                                           final JsonDeserializationContext context) throws JsonParseException {
    final JsonObject txRef = json.getAsJsonObject();
    // Both keys are required, because a missing key makes get return null and getAsString throw
    // NullPointerException. A numeric value is accepted as text, so "txid": 12 reads as "12".
    final String txid = txRef.get("txid").getAsString();
    final String routeId = txRef.get("route_id").getAsString();
    return TxidQueueGroup.builder()
        .setTxid(txid)
        .setQueueGroup(routeId)
        .build();
  }

  public JsonElement writeTransactionRef(final TxidQueueGroup src, final Type typeOfSrc,
                                         final JsonSerializationContext context) {
    // ImmutableMap.of rejects a null txid or queue group with NullPointerException. These keys
    // must match the reader's.
    return GsonUtils.toJsonObject(ImmutableMap.of(
        "txid", src.getTxid(),
        "route_id", src.getQueueGroup()));
  }
}
