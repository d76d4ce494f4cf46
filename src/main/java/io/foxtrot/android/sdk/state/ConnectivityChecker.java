package io.foxtrot.android.sdk.state;

/**
 * Source of the current network connectivity state.
 */
public interface ConnectivityChecker {

    /**
     * @return the current connectivity status
     */
    boolean isConnected();
}
