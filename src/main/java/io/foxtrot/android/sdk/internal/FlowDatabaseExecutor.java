/*
 * Binds TransactionRunner to the DBFlow database registered for DatabaseMigrations, looked up once
 * per instance when the field is initialized.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;

public class FlowDatabaseExecutor extends TransactionRunner {
  private final DatabaseDefinition database = FlowManager.getDatabase(DatabaseMigrations.class);

  private FlowDatabaseExecutor() {
  }

  @Override
  protected DatabaseDefinition getDatabase() {
    return database;
  }

  public static FlowDatabaseExecutor create(Context context) {
    // Write-ahead logging is switched on before the executor is built, and so before its database
    // lookup runs.
    DatabaseMigrations.enableWriteAheadLogging(context);
    return new FlowDatabaseExecutor();
  }
}
