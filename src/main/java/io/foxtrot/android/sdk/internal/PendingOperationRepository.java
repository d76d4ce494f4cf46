/*
 * Contract for a store of operations grouped by queue group: adding, reading up to a limit,
 * counting retries, listing ids and groups, and deleting. As a shutdown task it also supplies a
 * step to run at shutdown.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.operations.models.Operation;

import java.util.List;
import java.util.Set;

public interface PendingOperationRepository extends ShutdownCoordinator.ShutdownTask {

  Operation addOperation(Operation operation);

  List<Operation> peekOperations(String queueGroup, int maxNumber);

  void incrementRetries(Set<String> ids);

  boolean hasOperation(String operationTag);

  Set<String> getAllIds();
  Set<String> getIdsForOperation(String opName);

  void deleteByIds(Set<String> ids);
  List<String> getQueueGroups();

  void clearAll();
}
