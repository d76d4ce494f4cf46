/*
 * The same transaction contract as DatabaseExecutor, except the work receives a raw Android
 * SQLiteDatabase instead of a DBFlow definition.
 */
package io.foxtrot.android.sdk.internal;

import android.database.sqlite.SQLiteDatabase;

import io.foxtrot.deps.annimon.stream.function.Consumer;
import io.foxtrot.deps.annimon.stream.function.Function;

public interface SQLiteDatabaseExecutor {
  <T>T runInTransaction(Function<SQLiteDatabase, T> transaction);
  void runInTransaction(Consumer<SQLiteDatabase> transaction);
}
