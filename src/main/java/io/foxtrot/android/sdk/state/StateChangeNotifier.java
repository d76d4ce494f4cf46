package io.foxtrot.android.sdk.state;

/**
 * Entry points that signal changes in stored state to listeners.
 */
public interface StateChangeNotifier {
    /**
     * This is called to notify that a new local location has been stored.
     */
    void notifyLocationStateChanged();

    /**
     * This is called to notify that a new entry has been added to the operation queue.
     */
    void notifyOperationQueueChanged();

    /**
     * This is called to notify that a new LogEntry has been added to the log.
     */
    void notifyNewLogEntries();
}
