/*
 * Covers three scenarios. First, a route with two warehouses, two waypoints and a delivery attempt
 * attached by delivery id. Second, pending operations from two queue groups read back by sequence.
 * Third, an older schema version forced so every migration reruns on open. Each test writes
 * through one store instance and reads through a new one created after the database is torn down.
 * The @After teardown gives the next test a freshly opened database.
 */
package io.foxtrot.android.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.raizlabs.android.dbflow.config.FlowManager;

import io.foxtrot.android.sdk.models.route.FlowDelivery;
import io.foxtrot.android.sdk.models.route.FlowDeliveryAttempt;
import io.foxtrot.android.sdk.models.route.FlowRoute;
import io.foxtrot.android.sdk.models.route.FlowWaypoint;
import io.foxtrot.android.sdk.operations.models.FlowPendingOperation;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.common.core.models.Location;
import io.foxtrot.common.core.models.route.Delivery;
import io.foxtrot.common.core.models.route.DeliveryAttempt;
import io.foxtrot.common.core.models.route.DeliveryStatus;
import io.foxtrot.common.core.models.route.Route;
import io.foxtrot.common.core.models.route.Warehouse;
import io.foxtrot.common.core.models.route.Waypoint;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.guava.collect.ImmutableMultimap;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The DBFlow stores on a real SQLite file: what is written through them is read back after the
 * database has been closed and opened again (FlowManager.destroy drops every cached model).
 */
@RunWith(RobolectricTestRunner.class)
public class DbflowStoresTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @After
  public void closeDatabase() {
    // Without this, the next test's executor would reuse the database instance and models cached
    // by this one.
    FlowManager.destroy();
  }

  private static Warehouse warehouse(String name) {
    // Deriving the address from the name keeps the two warehouses' rows distinguishable.
    return Warehouse.builder().setName(name).setAddress(name + " street").setLocation(Location.create(1, 2)).build();
  }

  private static Waypoint waypoint(String name, String product) {
    // The customer id "c-" + name and the single delivery's product are what the joined name
    // string asserted below is built from.
    return Waypoint.builder().setName(name).setCustomerId("c-" + name).setLocation(Location.create(3, 4))
        .addDelivery(Delivery.builder().setProduct(product).setQuantity(2.0).build()).build();
  }

  @Test
  public void routeSavedThroughStoreLoadsBackWholeAfterReopen() {
    DateTime start = new DateTime(1700000000000L, DateTimeZone.UTC);
    Route route = Route.builder().setName("Monday").setStartTime(start)
        .setStartingWarehouse(warehouse("Depot")).setEndingWarehouse(warehouse("Yard"))
        .addWaypoint(waypoint("First", "boxes")).addWaypoint(waypoint("Second", "crates")).build();
    // The store used for writing; a second one is built after destroy for reading.
    FlowRouteStore store = FlowRouteStore2.create(FlowDatabaseExecutor.create(context));
    FlowRoute saved = store.createFlowRoute(route, "route-1");
    // Id of the second waypoint's only delivery, generated on save. It keys the attempt multimap
    // and is checked against the reloaded delivery.
    String deliveryId = saved.getFlowWaypoints().get(1).getFlowDeliveries().get(0).getId();
    // One attempt is keyed to that delivery, with start + 1h as timestamp and a location. The
    // assertions expect the timestamp on the attempt and no attempts on the first waypoint's
    // delivery.
    store.attachOperatingHours(ImmutableMultimap.of(deliveryId,
        DeliveryAttempt.builder().setStatus(DeliveryStatus.SUCCESSFUL).setNotes("at the door").build()),
        start.plusHours(1), Optional.of(Location.create(5, 6)));

    FlowManager.destroy();
    // The token is the one passed to createFlowRoute; get() assumes the route was found.
    FlowRoute loaded = FlowRouteStore2.create(FlowDatabaseExecutor.create(context)).findByToken("route-1").get();

    // A distinct object shows the route was rebuilt from disk, not handed back from a cache.
    assertNotSame(saved, loaded);
    assertEquals("Monday", loaded.getName());
    assertEquals(start.getMillis(), loaded.getStartTime().getMillis());
    // The route was built without a version, and the reloaded value is expected to be -1.
    assertEquals(Integer.valueOf(-1), loaded.getVersion());
    assertEquals("Depot", loaded.getStartingFlowWarehouse().getName());
    assertEquals("Yard", loaded.getEndingFlowWarehouse().getName());
    List<String> names = new ArrayList<>();
    for (FlowWaypoint waypoint : loaded.getFlowWaypoints()) {
      names.add(waypoint.getName() + "/" + waypoint.getCustomerId() + "/" + waypoint.getFlowDeliveries().get(0).getProduct());
    }
    // Waypoints must return in the order they were added, each with its own customer id and
    // delivery.
    assertEquals("[First/c-First/boxes, Second/c-Second/crates]", names.toString());
    FlowDelivery delivery = loaded.getFlowWaypoints().get(1).getFlowDeliveries().get(0);
    assertEquals(deliveryId, delivery.getId());
    assertEquals(Double.valueOf(2.0), delivery.getQuantity());
    List<FlowDeliveryAttempt> attempts = delivery.getAttempts();
    assertEquals(1, attempts.size());
    assertEquals(DeliveryStatus.SUCCESSFUL, attempts.get(0).getStatus());
    assertEquals("at the door", attempts.get(0).getNotes());
    assertEquals(start.plusHours(1).getMillis(), attempts.get(0).getTimestamp().getMillis());
    // The first waypoint's delivery was never keyed, so it must have no attempts.
    assertEquals(0, loaded.getFlowWaypoints().get(0).getFlowDeliveries().get(0).getAttempts().size());
  }

  /**
   * The key is the queue group. Name and priority are always the same, so only the sequence
   * distinguishes order.
   */
  private static FlowPendingOperation operation(String queueGroup, long sequence) {
    return FlowPendingOperation.builder().setKey(queueGroup).setOperationName("FINISH_ROUTE")
        .setOwner(new JsonObject()).setPayload(new JsonObject()).setSequence(sequence).setPriority(1).build();
  }

  @Test
  public void queuedOperationsComeBackInSequenceOrderAfterReopen() {
    // Every Logger call returns null, discarding output; a Logger method with a primitive return
    // type would throw if the store called it.
    Logger logger = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[]{Logger.class},
        (proxy, method, args) -> null);
    PendingOperationStore store = PendingOperationStore.create(FlowDatabaseExecutor.create(context), logger);
    FlowPendingOperation third = operation("route-1", 30);
    FlowPendingOperation first = operation("route-1", 10);
    FlowPendingOperation second = operation("route-1", 20);
    // Inserted as 30, 10, a route-2 row, then 20. The result order must come from sequence, and
    // the route-2 row must be filtered out.
    store.addOperation(third);
    store.addOperation(first);
    store.addOperation(operation("route-2", 5));
    store.addOperation(second);

    FlowManager.destroy();
    // A limit of 10 exceeds the three route-1 rows, so all of them are returned.
    List<Operation> queued = PendingOperationStore.create(FlowDatabaseExecutor.create(context), logger)
        .peekOperations("route-1", 10);

    List<String> ids = new ArrayList<>();
    for (Operation operation : queued) {
      ids.add(operation.getId());
    }
    assertEquals(List.of(first.getId(), second.getId(), third.getId()), ids);
  }

  /**
   * An older database is upgraded over tables that already have today's columns, so every
   * migration step must see that its change is there (AddWarehouseFoxIdMigration once probed
   * another table and added FlowRouteSnapshot.foxId a second time).
   */
  @Test
  public void olderDatabaseOpensThroughEveryMigrationStep() {
    // Creating the executor first opens the database, so the file exists with today's tables and
    // columns.
    FlowDatabaseExecutor.create(context);
    // Setting user_version to 1 keeps the current tables but makes the next open run every
    // migration step from version 1 over columns that already exist.
    FlowManager.getDatabase(DatabaseMigrations.class).getWritableDatabase().execSQL("PRAGMA user_version = 1");
    FlowManager.destroy();

    // The store is expected to open without an exception and to hold no routes.
    assertTrue(FlowRouteStore2.create(FlowDatabaseExecutor.create(context)).isEmpty());
  }
}
