package io.foxtrot.android.sdk.state;

import java.util.EnumSet;

/**
 * Tracks the current error set and fans errors and warnings out to listeners. Warnings are passed
 * on but not kept.
 */
public interface ErrorStateDispatcher {
    /**
     * Registers a ErrorStateListener to receive callbacks via the event queue. ErrorStateListeners
     * post events to the Handler specified and will be called on the that thread with the
     * outstanding errors.
     */
    void registerListener(ErrorStateListener listener);

    /**
     * Notifies error listeners of a warning
     */
    void notifyWarning(FoxtrotRoutingWarning warningState);

    /**
     * Adds error to set of current errors
     */
    void addErrors(EnumSet<ErrorState> errors);

    /**
     * Removed listeners receive no further posts; callbacks that were already posted may still
     * run.
     */
    void unregisterListener(ErrorStateListener errorStateListener);

    /**
     * Removes errors from set of current errors
     */
    void removeErrors(EnumSet<ErrorState> errors);
}
