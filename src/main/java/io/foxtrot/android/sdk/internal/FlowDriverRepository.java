/*
 * Keeps the current driver as a DBFlow FlowDriver row behind the ModelStore interface. Each public
 * method does its work through DatabaseExecutor.runInTransaction. The setters load the row with
 * findFlowDriver, change one field, save it and return that same object, and they throw
 * MessageException when no row exists. createDriver first deletes every row, so afterwards the
 * table holds just the new driver, and reads use querySingle on that table.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.android.sdk.models.AuthResult;
import io.foxtrot.android.sdk.models.FlowDriver;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.deps.annimon.stream.Optional;

import static com.raizlabs.android.dbflow.sql.language.SQLite.delete;
import static com.raizlabs.android.dbflow.sql.language.SQLite.select;
import static io.foxtrot.deps.annimon.stream.Optional.empty;
import static io.foxtrot.deps.annimon.stream.Optional.of;
import static io.foxtrot.deps.annimon.stream.Optional.ofNullable;

public class FlowDriverRepository implements ModelStore {
  private final DatabaseExecutor database;

  private FlowDriverRepository(DatabaseExecutor database) {
    this.database = database;
  }

  public static FlowDriverRepository create(DatabaseExecutor database) {
    return new FlowDriverRepository(database);
  }

  @Override
  public AuthResult createDriver(DriverAssignment assignment) {
    // Delete and insert both run inside the same runInTransaction callback, and the returned
    // AuthResult is the freshly saved FlowDriver.
    return database.runInTransaction((db -> { return insertDriver(assignment,  db); }));
  }

  private FlowDriver insertDriver(DriverAssignment assignment, DatabaseDefinition db) {
    deleteDriver();

    // The assignment's auth token goes into the builder's label field, and the pubsub channel
    // starts empty until setPubsubChannel sets it.
    FlowDriver driver = FlowDriver.builder()
      .driver(assignment.getDriver())
      .label(of(assignment.getAuthToken()))
      .pubsubChannel(empty())
      .build();

    driver.save();
    return driver;
  }


  @Override
  public AuthResult setPubsubChannel(String pubsubChannel) {
    return database.runInTransaction(((db) -> { return getFlowDriver(pubsubChannel, db); }));
  }

  /**
   * With a row present, sets the pubsub channel, saves the row and returns it; with no row, throws
   * MessageException.
   */
  private FlowDriver getFlowDriver(String pubsubChannel, DatabaseDefinition db) {
    Optional<FlowDriver> driver = findFlowDriver();
    if (driver.isPresent()) {
      driver.get().setPubsubChannel_2(of(pubsubChannel)).save();
      return driver.get();
    } else {
      throw new MessageException();
    }
  }

  @Override
  public AuthResult setDcExtId(String extId) {
    return database.runInTransaction(((db) -> { return getDeviceClient(extId, db); }));
  }

  private FlowDriver getDeviceClient(String extId, DatabaseDefinition db) {
    Optional<FlowDriver> driver = findFlowDriver();
    if (driver.isPresent()) {
      driver.get().setDcExtId(of(extId)).save();
      return driver.get();
    } else {
      throw new MessageException();
    }
  }

  @Override
  public AuthResult setUniqueKeyHash(String partsHash) {
    return database.runInTransaction((d) -> { return getUpdateUniqueKeyHash(partsHash, d); });
  }

  private FlowDriver getUpdateUniqueKeyHash(String partsHash, DatabaseDefinition d) {
    Optional<FlowDriver> driver = findFlowDriver();
    if (driver.isPresent()) {
      // Unlike the other setters, the hash is passed as a plain string, not wrapped in Optional.
      driver.get().setUniqueKeyHash(partsHash).save();
      return driver.get();
    } else {
      throw new MessageException();
    }
  }

  @Override
  public void clearAuthToken() {
    database.runInTransaction(this::clearAuthTokenInTx);
  }

  private static void resetAuthToken(FlowDriver driver) {
    driver.setAuthToken_2(empty()).save();
  }

  /**
   * A missing row is ignored here instead of raising MessageException; null is returned only as
   * the callback's result.
   */
  private Object clearAuthTokenInTx(DatabaseDefinition db) {
    Optional<FlowDriver> driver = findFlowDriver();
    driver.ifPresent((d) -> resetAuthToken(d));
    return null;
  }

  @Override
  public Optional<AuthResult> findDriver() {
    return database.runInTransaction(FlowDriverRepository::queryDriver);
  }

  private static Optional queryDriver(DatabaseDefinition db) {
    // querySingle yields null on an empty table, which ofNullable maps to an empty Optional for
    // findDriver.
    return ofNullable(select().from(FlowDriver.class).querySingle());
  }

  @Override
  public void deleteDriver() {
    database.runInTransaction(FlowDriverRepository::deleteAllDrivers);
  }

  private static void deleteAllDrivers(DatabaseDefinition db) {
    // Removes all FlowDriver rows, not just the one querySingle would find.
    delete(FlowDriver.class).execute();
  }

  /**
   * The setters and clearAuthToken call this from inside their own transactions, and it makes a
   * further runInTransaction call.
   */
  private Optional<FlowDriver> findFlowDriver() {
    return database.runInTransaction(FlowDriverRepository::queryFlowDriver);
  }

  private static Optional queryFlowDriver(DatabaseDefinition db) {
    return ofNullable(select().from(FlowDriver.class).querySingle());
  }
}
