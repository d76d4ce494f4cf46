/*
 * Exposes only what callers need from a PubNub client: subscribe and unsubscribe builders,
 * listener registration and shutdown.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.pubnub.api.builder.SubscribeBuilder;
import io.foxtrot.deps.pubnub.api.builder.UnsubscribeBuilder;
import io.foxtrot.deps.pubnub.api.callbacks.SubscribeCallback;

public interface PubNubSubscriber {

  SubscribeBuilder subscribe();

  void addCallback(SubscribeCallback callback);

  UnsubscribeBuilder unsubscribe();

  void stop();
}
