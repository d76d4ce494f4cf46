// Stand-in for Play services' GoogleApiClient (Play services is not served here). Connecting
// succeeds when the device has Android's LocationManager, the service the location stand-in
// (com.google.android.gms.location.LocationServices) works over; the callbacks arrive on the main
// thread, after connect() has returned, as with the real client.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * Never called by this stub; Play services calls it when the service connection drops.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** Only the location API exists here; the client serves it whatever is added. */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
        }
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected;
    private volatile boolean connecting;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    /** The context the location stand-in reaches LocationManager through. */
    public Context getContext() {
        return context;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        // A listener added after connecting never gets onConnected here; Play services calls it at
        // once when the client is already connected.
        callbacks.add(listener);
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.add(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(this::finishConnect);
    }

    private void finishConnect() {
        connecting = false;
        if (context.getSystemService(Context.LOCATION_SERVICE) instanceof LocationManager) {
            connected = true;
            for (ConnectionCallbacks c : callbacks) {
                c.onConnected(null);
            }
        } else {
            ConnectionResult result =
                new ConnectionResult(ConnectionResult.SERVICE_MISSING, "no location service");
            for (OnConnectionFailedListener l : failedListeners) {
                l.onConnectionFailed(result);
            }
        }
    }
}
