/*
 * Passes each PubNubSubscriber call straight to the wrapped PubNub client, and also keeps its own
 * record of every callback added.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.collect.Sets;
import io.foxtrot.deps.pubnub.api.PubNub;
import io.foxtrot.deps.pubnub.api.builder.SubscribeBuilder;
import io.foxtrot.deps.pubnub.api.builder.UnsubscribeBuilder;
import io.foxtrot.deps.pubnub.api.callbacks.SubscribeCallback;

import java.util.Set;

public class PubNubSubscriberImpl implements PubNubSubscriber {
  private final PubNub pubNub;
  /**
   * A concurrent set, so addCallback may run on several threads. Adding the same callback twice
   * keeps one entry here, yet addListener is still called on the client both times.
   */
  private final Set<SubscribeCallback> callbacks = Sets.newConcurrentHashSet();

  private PubNubSubscriberImpl(final PubNub pubNub) {
    this.pubNub = pubNub;
  }

  public static PubNubSubscriber create(final PubNub pubNub) {
    return new PubNubSubscriberImpl(pubNub);
  }

  @Override
  public void addCallback(final SubscribeCallback handler) {
    callbacks.add(handler);
    pubNub.addListener(handler);
  }

  @Override
  public SubscribeBuilder subscribe() {
    return pubNub.subscribe();
  }

  @Override
  public UnsubscribeBuilder unsubscribe() {
    return pubNub.unsubscribe();
  }

  @Override
  public void stop() {
    // Only the client is stopped. The recorded callbacks stay in the set.
    pubNub.stop();
  }
}
