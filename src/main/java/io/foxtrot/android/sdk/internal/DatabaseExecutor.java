/*
 * Runs a unit of work inside a transaction on a DBFlow database definition, either returning its
 * result through a Function or returning nothing through a Consumer.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.deps.annimon.stream.function.Consumer;
import io.foxtrot.deps.annimon.stream.function.Function;

public interface DatabaseExecutor {
  <T>T runInTransaction(Function<DatabaseDefinition, T> transaction);
  void runInTransaction(Consumer<DatabaseDefinition> transaction);
}
