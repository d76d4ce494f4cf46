/*
 * Implements DatabaseExecutor once for any DBFlow database. Subclasses supply the
 * DatabaseDefinition. Both methods begin a transaction on its writable database, run the work,
 * mark success and always end the transaction.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.deps.annimon.stream.function.Consumer;
import io.foxtrot.deps.annimon.stream.function.Function;

public abstract class TransactionRunner implements DatabaseExecutor {
  protected abstract DatabaseDefinition getDatabase();

  @Override
  public <T>T runInTransaction(Function<DatabaseDefinition, T> transaction) {
    T result;

    // getDatabase is called again at every step, so a subclass must return the same definition
    // each time or begin and end would reach different databases.
    beginTransaction(getDatabase());
    try {
      result = transaction.apply(getDatabase());

      // Reached only if the work returns normally; a thrown exception leaves the transaction
      // unmarked, so ending it rolls back and the exception propagates unchanged.
      setTransactionSuccessful(getDatabase());
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      endTransaction(getDatabase());
    }

    return result;
  }

  @Override
  public void runInTransaction(Consumer<DatabaseDefinition> transaction) {

    beginTransaction(getDatabase());
    try {
      transaction.accept(getDatabase());

      setTransactionSuccessful(getDatabase());
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      endTransaction(getDatabase());
    }
  }

  private void beginTransaction(DatabaseDefinition database) {
    database.getWritableDatabase().beginTransaction();
  }

  private void setTransactionSuccessful(DatabaseDefinition database) {
    database.getWritableDatabase().setTransactionSuccessful();
  }

  private void endTransaction(DatabaseDefinition database) {
    database.getWritableDatabase().endTransaction();
  }
}
