/*
 * Wraps a given SQLiteDatabase in a SQLiteDatabaseExecutor. Both of its methods follow Android's
 * pattern of begin, mark successful and end around the caller's work.
 */
package io.foxtrot.android.sdk.internal;

import android.database.sqlite.SQLiteDatabase;

import io.foxtrot.deps.annimon.stream.function.Consumer;
import io.foxtrot.deps.annimon.stream.function.Function;

public class SQLiteExecutorFactory {
  public static SQLiteDatabaseExecutor create(SQLiteDatabase database) {
    // Every call on the returned executor uses the one database passed to create.
    return new SQLiteDatabaseExecutor() {
      @Override
      public <T>T runInTransaction(Function<SQLiteDatabase, T> transaction) {
        T result;

        beginTransaction(database);
        try {
          result = transaction.apply(database);

          // Marked successful only after the work returns, so an exception skips this line and
          // ending the transaction rolls the changes back.
          setTransactionSuccessful(database);
        }
        catch (Exception e) {
          throw e;
        }
        finally {
          // Runs in finally so the transaction always ends, whether the work returned or threw;
          // the caught exception is rethrown unchanged.
          endTransaction(database);
        }

        return result;
      }

      @Override
      public void runInTransaction(Consumer<SQLiteDatabase> transaction) {

        beginTransaction(database);
        try {
          transaction.accept(database);

          setTransactionSuccessful(database);
        }
        catch (Exception e) {
          throw e;
        }
        finally {
          endTransaction(database);
        }
      }

      private void beginTransaction(SQLiteDatabase database) {
        database.beginTransaction();
      }

      private void setTransactionSuccessful(SQLiteDatabase database) {
        database.setTransactionSuccessful();
      }

      private void endTransaction(SQLiteDatabase database) {
        database.endTransaction();
      }
    };
  }
}
