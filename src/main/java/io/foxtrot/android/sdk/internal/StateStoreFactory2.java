/*
 * Logger that writes each message synchronously to a VerbosityLogger and, on the Handler's thread,
 * inserts it into LogStorage and then notifies about new entries. Every public method follows the
 * same path: forward to the sink, capture the time, then post the storage write.
 */
package io.foxtrot.android.sdk.internal;

import android.os.Handler;
import android.util.Log;

import io.foxtrot.android.sdk.logger.models.VerbosityLevel;
import io.foxtrot.android.sdk.state.StateChangeNotifier;

import org.joda.time.DateTime;

/**
 * Logger that passes each message to the verbosity logger and, on the handler's thread,
 * stores it as a log entry and notifies about new log entries.
 **/
public class StateStoreFactory2 implements Logger{
  private final LogStorage storage;
  private final StateChangeNotifier stateHandler;
  private final VerbosityLogger fileSink;
  private final Handler handler;

  private StateStoreFactory2(
      LogStorage storage, StateChangeNotifier stateHandler, VerbosityLogger fileSink,
      Handler handler) {

    this.storage = storage;
    this.stateHandler = stateHandler;
    this.fileSink = fileSink;
    this.handler = handler;
  }

  public static StateStoreFactory2 create(LogStorage storage, StateChangeNotifier stateHandler,
                                          VerbosityLogger fileSink, Handler handler) {

    return new StateStoreFactory2(storage, stateHandler, fileSink, handler);
  }

  @Override public void noise(String text) {
    fileSink.noise(text);
    // The timestamp is taken on the caller's thread, so the stored entry records when the message
    // was logged rather than when the handler runs the write.
    postEntry(Clocks.now(), VerbosityLevel.NOISE, text);
  }

  @Override public void verbose(String text) {
    fileSink.verbose(text);
    postEntry(Clocks.now(), VerbosityLevel.VERBOSE, text);
  }

  @Override public void info(String text) {
    fileSink.info(text);
    postEntry(Clocks.now(), VerbosityLevel.INFO, text);
  }

  @Override public void warn(String text) {
    fileSink.warn(text);
    postEntry(Clocks.now(), VerbosityLevel.WARN, text);
  }

  @Override public void warn(String throwableReason, Throwable throwable) {
    fileSink.warnThrowable(throwableReason, throwable);

    // The stored text is the reason, a newline, then the full trace, for example "sync
    // failed\njava.io.IOException: ...".
    String stackTraceString = Log.getStackTraceString(throwable);
    postEntry(Clocks.now(), VerbosityLevel.WARN,
        StringUtils.format("%s\n%s", throwableReason, stackTraceString));
  }

  @Override public void error(String text) {
    fileSink.error(text);
    postEntry(Clocks.now(), VerbosityLevel.ERROR, text);
  }

  @Override public void error(String throwableReason, Throwable throwable) {
    fileSink.errorThrowable(throwableReason, throwable);

    String stackTraceString = Log.getStackTraceString(throwable);
    postEntry(Clocks.now(), VerbosityLevel.ERROR,
        StringUtils.format("%s\n%s", throwableReason, stackTraceString));
  }

  private void postEntry(DateTime time, VerbosityLevel level, String text) {
    // Posting to one Handler keeps entries from the same thread in call order, and runs the
    // storage insert on the Handler's looper thread.
    handler.post(() -> writeEntry(time, level, text));
  }

  private void writeEntry(DateTime time, VerbosityLevel level, String text) {
    // The insert comes before the notify, so anything reacting to the notification can already
    // read the new entry.
    storage.insertLog(time, level, text);
    stateHandler.notifyNewLogEntries();
  }
}
