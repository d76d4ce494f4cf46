/*
 * Keeps pending operations as DBFlow FlowPendingOperation rows. Each public method wraps its work
 * in database.runInTransaction and leaves the query itself to a private helper. Reads return
 * immutable lists or sets of ids, sorted by the sequence column where the query asks for it.
 * Writes insert one row, delete given ids, delete everything, or delete the "current_driver_queue"
 * group. The step returned by runShutdownStep clears only that group and leaves other queues
 * stored.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.foxtrot.android.sdk.operations.models.FlowPendingOperation;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.android.sdk.operations.models.PendingOperationAdapter;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.annimon.stream.function.Consumer;
import io.foxtrot.deps.annimon.stream.function.Function;
import io.foxtrot.deps.google.guava.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PendingOperationStore implements PendingOperationRepository {

  private final DatabaseExecutor database;
  private final Logger logger;

  private PendingOperationStore(DatabaseExecutor database, Logger logger) {
    this.database = database;
    this.logger = logger;
  }

  public static PendingOperationStore create(DatabaseExecutor database, Logger logger) {
    return new PendingOperationStore(database, logger);
  }

  /**
   * Returns the saved FlowPendingOperation copy that insertOperation creates, not the object
   * passed in, so callers hold the stored row model.
   */
  @Override public Operation addOperation(final Operation operation) {
    return database.runInTransaction(definition -> {
      return insertOperation(operation, definition);
    });
  }

  private FlowPendingOperation insertOperation(Operation operation, DatabaseDefinition database) {
    // diagnostics are logged in full, other operations in their short form
    final String logMessage;
    // getOperation() must not be null here, since equals is called on it.
    if (operation.getOperation().equals(RouteOperation.SEND_DIAGNOSTIC.getValue())) {
      logMessage = operation.toString();
    } else {
      logMessage = operation.minimalToString();
    }
    logger.verbose("Adding pending operation: " + logMessage);

    // The input is copied into the DBFlow model before save() writes the row; the saved copy is
    // what addOperation hands back.
    FlowPendingOperation op = FlowPendingOperation.copy(operation);
    op.save();
    return op;
  }

  private Boolean hasOperationInDb(String queueGroup, DatabaseDefinition database) {
    // Existence is tested by peeking at most one row of the group through peekOperations: an empty
    // group gives false and any stored row gives true.
    return !peekOperations(queueGroup, 1).isEmpty();
  }

  @Override public boolean hasOperation(final String queueGroup) {
    return database.runInTransaction(definition -> {
      return hasOperationInDb(queueGroup, definition);
    });
  }

  /**
   * Returns at most limit operations of one group, lowest sequence first, as an immutable copy so
   * callers cannot change the stored list. For example, sequences 7, 3 and 9 with limit 2 give 3
   * then 7.
   */
  @Override public List<Operation> peekOperations(final String queueGroup, final int limit) {
    List<FlowPendingOperation> operations = database.runInTransaction(definition -> {
      return queryOperations(queueGroup, limit, definition);
    });

    return ImmutableList.<Operation>copyOf(operations);
  }

  private static List<FlowPendingOperation> queryOperations(String queueGroup, int limit,
      DatabaseDefinition database) {

    // orderBy with true sorts ascending. Under SQLite a LIMIT of 0 yields no rows and a negative
    // LIMIT removes the bound.
    return SQLite.select().from(FlowPendingOperation.class)
        .where(PendingOperationAdapter.queueGroupProperty.is(queueGroup))
        .orderBy(PendingOperationAdapter.sequenceProperty, true).limit(limit).queryList();
  }

  /**
   * Collects ids from both the base group and its twin group named by
   * DefaultRouteSyncer.withAuxSuffix. Because the result is a set, an id found in both groups
   * appears once.
   */
  @Override public Set<String> getIdsForOperation(final String baseOp) {
    final List<String> queueGroups =
        ImmutableList.of(baseOp, DefaultRouteSyncer.withAuxSuffix(baseOp));

    List<FlowPendingOperation> operations = database.runInTransaction(definition -> {
      return queryIdsForOperations(queueGroups, definition);
    });

    return Stream.of(operations)
        .map(new Function<FlowPendingOperation, String>() {
          @Override public String apply(FlowPendingOperation operation) {
            return operation.getId();
          }
        }).collect(ListCollector.<String>toImmutableSet());
  }

  private static List<FlowPendingOperation> queryIdsForOperations(List<String> queueGroups,
      DatabaseDefinition database) {

    // Only the id column is selected, so the other fields of the returned models are not filled
    // in; callers read getId alone.
    return SQLite.select(PendingOperationAdapter.idProperty)
        .from(FlowPendingOperation.class)
        .where(PendingOperationAdapter.queueGroupProperty.in(queueGroups))
        .orderBy(PendingOperationAdapter.sequenceProperty, true).queryList();
  }

  /**
   * Returns the id of every stored row, whatever its queue group.
   */
  @Override public Set<String> getAllIds() {

    List<FlowPendingOperation> operations = database.runInTransaction(definition -> {
      return queryAllIds(definition);
    });

    return Stream.of(operations).map(new Function<FlowPendingOperation, String>() {
      @Override public String apply(FlowPendingOperation operation) {
        return operation.getId();
      }
    }).collect(ListCollector.<String>toImmutableSet());
  }

  private static List<FlowPendingOperation> queryAllIds(DatabaseDefinition database) {
    return SQLite.select(PendingOperationAdapter.idProperty)
        .from(FlowPendingOperation.class).queryList();
  }

  @Override public List<String> getQueueGroups() {

    return database.runInTransaction(definition -> {
      return queryQueueGroups(definition);
    });
  }

  private static ImmutableList<String> queryQueueGroups(DatabaseDefinition database) {

    // distinct() gives each queue group once, and only the queueGroup column is loaded for each
    // row.
    List<FlowPendingOperation> operations = SQLite.select(PendingOperationAdapter.queueGroupProperty).distinct()
        .from(FlowPendingOperation.class).queryList();

    return Stream.of(operations).map(new Function<FlowPendingOperation, String>() {
      @Override public String apply(FlowPendingOperation operation) {
        return operation.getQueueGroup();
      }
    }).collect(ListCollector.<String>toImmutableList());
  }

  /**
   * Loads the rows for the given ids inside a transaction and calls incNumRetry on each one;
   * fetchByIds throws if any requested id is missing.
   */
  @Override public void incrementRetries(final Set<String> ids) {

    database.runInTransaction(definition -> {
      //refetch the ops
      applyIncrementRetries(ids, definition);
    });
  }

  private void applyIncrementRetries(Set<String> ids,
      DatabaseDefinition database) {

    List<Operation> operations = fetchByIds(ids);

    Stream.of(operations).forEach(new Consumer<Operation>() {
      @Override public void accept(Operation operation) {
        operation.incNumRetry();
      }
    });
  }

  /**
   * Loads the rows for the given ids in its own transaction and checks the count. For example, ids
   * {a, b, c} with only a and b stored yield 2 rows; since 2 != 3 a MessageException is thrown.
   */
  private List<Operation> fetchByIds(final Set<String> ids) {

    List<FlowPendingOperation> operations = database.runInTransaction(definition -> {
      return queryByIds(ids, definition);
    });

    // every requested id must still be stored
    if (operations.size() != ids.size()) {
      throw new MessageException();
    }

    // The FlowPendingOperation rows are copied into a new ArrayList typed as Operation.
    return new ArrayList<>(operations);
  }

  private static List<FlowPendingOperation> queryByIds(Set<String> ids, DatabaseDefinition database) {
    return SQLite.select().from(FlowPendingOperation.class)
        .where(PendingOperationAdapter.idProperty.in(ids)).queryList();
  }

  /**
   * Deletes every row whose id is in the set; ids with no stored row match nothing and are
   * ignored.
   */
  @Override public void deleteByIds(final Set<String> ids) {

    database.runInTransaction(definition -> {
      deleteByIdsInDb(ids, definition);
    });
  }

  private static void deleteByIdsInDb(Set<String> ids, DatabaseDefinition database) {
    SQLite.delete().from(FlowPendingOperation.class)
        .where(PendingOperationAdapter.idProperty.in(ids)).execute();
  }

  /**
   * Removes every row of every group, including current_driver_queue.
   */
  @Override public void clearAll() {
    database.runInTransaction(definition -> {
      deleteAllInDb(definition);
    });
  }

  private static void deleteAllInDb(DatabaseDefinition database) {
    SQLite.delete().from(FlowPendingOperation.class).execute();
  }

  /**
   * Nothing is deleted when this method is called; the deletion happens only when the shutdown
   * coordinator runs the returned Runnable.
   */
  @Override public Runnable runShutdownStep() {
    return new Runnable() {
      @Override public void run() {
        clearCurrentDriverQueue();
      }
    };
  }

  private void clearCurrentDriverQueue() {
    database.runInTransaction(definition -> {
      deleteCurrentDriverQueueInDb(definition);
    });
  }

  private static void deleteCurrentDriverQueueInDb(DatabaseDefinition database) {
    // The group name is a fixed literal; rows in any other group survive shutdown.
    SQLite.delete().from(FlowPendingOperation.class)
        .where(PendingOperationAdapter.queueGroupProperty.eq("current_driver_queue")).execute();
  }
}
