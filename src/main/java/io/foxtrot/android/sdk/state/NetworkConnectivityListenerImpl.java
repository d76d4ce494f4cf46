/*
 * Reports network state and pushes its changes. isConnected reads the active network from
 * ConnectivityManager. Any connectivity broadcast makes onReceive re-read that state and pass the
 * result to the Broadcaster. Listeners therefore get the state as it is at delivery time, not the
 * contents of the intent.
 */
package io.foxtrot.android.sdk.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.foxtrot.android.sdk.internal.Broadcaster;

public class NetworkConnectivityListenerImpl extends BroadcastReceiver implements ConnectivityChecker {

    private final ConnectivityManager connectivityManager;
    private final Broadcaster listener;

    private NetworkConnectivityListenerImpl(Context context, Broadcaster listener) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.listener = listener;
        // Registered in the constructor, so broadcasts can arrive as soon as create returns.
        // create hands back only the ConnectivityChecker view.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static ConnectivityChecker create(Context context, Broadcaster listener) {
        return new NetworkConnectivityListenerImpl(context, listener);
    }

    @Override
    public boolean isConnected() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives false, and a network that is still connecting counts as
        // connected.
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.notifyEnabledChanged(isConnected());
    }
}
