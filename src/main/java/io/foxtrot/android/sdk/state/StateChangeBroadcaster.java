/*
 * Fans out StateChangeNotifier calls. Each notify method hands the matching StateChangeNotifier
 * method reference to the Holder base's consume, so whatever the Holder supplies receives the same
 * call.
 */
package io.foxtrot.android.sdk.state;

import io.foxtrot.android.sdk.internal.Holder;

public class StateChangeBroadcaster extends Holder<StateChangeNotifier> implements StateChangeNotifier {

    private StateChangeBroadcaster() {}

    public static StateChangeBroadcaster create() {
        return new StateChangeBroadcaster();
    }

    @Override
    public void notifyLocationStateChanged() {
        consume(StateChangeNotifier::notifyLocationStateChanged);
    }

    @Override
    public void notifyOperationQueueChanged() {
        consume(StateChangeNotifier::notifyOperationQueueChanged);
    }

    @Override
    public void notifyNewLogEntries() {
        consume(StateChangeNotifier::notifyNewLogEntries);
    }
}
