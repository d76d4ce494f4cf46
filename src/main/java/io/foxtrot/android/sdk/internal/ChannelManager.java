/*
 * Contract for connecting with a subscribe key, joining channels by name and registering handlers
 * for incoming messages.
 */
package io.foxtrot.android.sdk.internal;

public interface ChannelManager {
    void subscribe(String channel);
    void unsubscribeAll();
    void addListener(MessageHandler listener);
    void connect(String subscribeKey);
}
