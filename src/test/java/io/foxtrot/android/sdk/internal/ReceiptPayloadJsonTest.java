/*
 * Round-trips a Receipt through ModelGson's JSON and checks that the attempt's visible route
 * version and its delivery key survive. One attempt keyed by del-1 is built, written with
 * receiptToJson, parsed back with parseReceipt, and the single attempt and key are read from the
 * result.
 */
package io.foxtrot.android.sdk.internal;

import static org.junit.Assert.assertEquals;

import io.foxtrot.android.sdk.operations.models.Receipt;
import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.common.core.models.route.DeliveryAttemptRecord;
import io.foxtrot.common.core.models.route.DeliveryStatus;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.collect.ImmutableMultimap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiptPayloadJsonTest {

  @Test
  public void queuedAttemptKeepsItsVisibleRouteVersion() {
    // Route version 3 and visible route version 4 differ, so reading back 4 shows the visible
    // version was neither lost nor replaced by the route version.
    DeliveryAttempt2 attempt = DeliveryAttempt2.builder()
        .setFoxId(99L)
        .setId("att-1")
        .setStatus(DeliveryStatus.SUCCESSFUL)
        .setTimestamp(Clocks.fromMillis(1700004000000L))
        .setValid(true)
        .setRouteVersion(3)
        .setVisibleRouteVersion(Optional.of(4))
        .build();
    Receipt receipt = Receipt.builder()
        .setRouteId("route-1")
        .setAttempts(ImmutableMultimap.of(TimestampedKey.create("del-1", Optional.of(88L)), attempt))
        .build();

    // The ADD_DELIVERY_ATTEMPTS payload is stored as JSON and read back when the operation runs.
    Receipt read = ModelGson.parseReceipt(ModelGson.receiptToJson(receipt));

    DeliveryAttemptRecord readAttempt = read.getAttempts().values().iterator().next();
    assertEquals(4, readAttempt.getVisibleRouteVersion().getValue());
    assertEquals("del-1", read.getAttempts().keySet().iterator().next().getKey());
  }
}
