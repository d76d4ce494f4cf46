/*
 * Manages a single PubNubSubscriber client and the set of channels and message handlers shared
 * across reconnects. All state changes run under one lock. subscribe records a channel and joins
 * it immediately only if a client exists. connect replaces any client, attaches a MessageListener
 * and replays every recorded channel, so channels requested before connect still get joined.
 * Incoming messages are handed to each handler as a separate task on the executor, with the
 * resulting future passed to ErrorHandler.runGuarded.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.annimon.stream.function.Function;
import io.foxtrot.deps.google.guava.collect.Sets;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;
import io.foxtrot.deps.pubnub.api.PubNub;
import io.foxtrot.deps.pubnub.api.callbacks.SubscribeCallback;
import io.foxtrot.deps.pubnub.api.models.consumer.PNStatus;
import io.foxtrot.deps.pubnub.api.models.consumer.pubsub.PNMessageResult;
import io.foxtrot.deps.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class PubNubChannelManager implements ChannelManager {

    /**
     * Holds no client until the first connect; every method checks isPresent before using it.
     */
    private final AtomicReference<Optional<PubNubSubscriber>> clientRef = new AtomicReference<>(Optional.<PubNubSubscriber>empty());
    /**
     * The same lock object is passed to MessageListener, so dispatching a message and changing the
     * handler set never interleave.
     */
    private final Object lock = new Object();
    /**
     * Records every channel requested, whether or not a client exists yet, so connect can
     * resubscribe the new client to all of them.
     */
    private final Set<String> subscribedChannels = Sets.newHashSet();
    /**
     * Shared by reference with every MessageListener, so handlers added after connect still
     * receive messages.
     */
    private final Set<MessageHandler> listeners = Sets.newHashSet();
    private final Function<String, PubNubSubscriber> clientFactory;
    private final ErrorHandler configStore;
    private final ScheduledExecutor executor;
    private final Logger logger;

    private PubNubChannelManager(
        Function<String, PubNubSubscriber> clientFactory,
        ErrorHandler configStore,
        ScheduledExecutor executor,
        Logger logger
    ){
        this.clientFactory = clientFactory;
        this.configStore = configStore;
        this.executor = executor;
        this.logger = logger;
    }

    public static ChannelManager create(
        Function<String, PubNubSubscriber> clientFactory,
        ErrorHandler configStore,
        ScheduledExecutor executor,
        Logger logger
    ){
        return new PubNubChannelManager(clientFactory, configStore, executor, logger);
    }

    @Override
    public void subscribe(String channel) {
        synchronized (lock){
            // A repeated channel name is ignored, so the client never gets a second subscribe call
            // for it.
            if(subscribedChannels.contains(channel)){
                return;
            }

            // Without a client the channel is only recorded; the next connect subscribes to it.
            if(clientRef.get().isPresent()){
                subscribeChannel(channel, clientRef.get().get());
            }

            subscribedChannels.add(channel);
        }
    }

    private static void subscribeChannel(String channel, PubNubSubscriber client){
        client
            .subscribe()
            .channels(Collections.singletonList(channel))
            .execute();
    }


    @Override
    public void addListener(MessageHandler listener) {
        synchronized (lock){
            listeners.add(listener);
        }
    }

    @Override
    public void unsubscribeAll() {
        synchronized (lock){
            // The client unsubscribe runs before clear() because unsubscribeClient reads the
            // channel set; reversing the two lines would unsubscribe from nothing.
            if(clientRef.get().isPresent()){
                unsubscribeClient(clientRef.get().get());
            }

            subscribedChannels.clear();
        }
    }

    private void unsubscribeClient(PubNubSubscriber client){
        client
            .unsubscribe()
            .channels(new ArrayList<>(subscribedChannels))
            .execute();
    }

    @Override
    public void connect(String subscribeKey) {
        synchronized (lock){
            if(clientRef.get().isPresent()){
                // The previous client is stopped before its replacement is built, so two clients
                // are never both active.
                clientRef.get().get().stop();
            }

            final PubNubSubscriber client = clientFactory.apply(subscribeKey);
            // Each new client gets its own MessageListener, bound to the shared lock and listener
            // set.
            client.addCallback(MessageListener.create(lock, listeners, configStore, executor, logger));

            // Re-subscribe the new client to every channel requested so far
            if(!subscribedChannels.isEmpty()){
                client
                    .subscribe()
                    .channels(new ArrayList<>(subscribedChannels))
                    .execute();
            }

            // The new client is published only after its callback and subscriptions are set up,
            // and the whole sequence runs inside the lock.
            clientRef.set(Optional.of(client));
        }
    }

    /**
     * PubNub callback that logs status changes, ignores presence events and fans each message out
     * to every registered handler.
     */
    static class MessageListener extends SubscribeCallback {
        private final Object lock;
        private final Set<MessageHandler> listeners;
        private final ErrorHandler configStore;
        private final ScheduledExecutor executor;
        private final Logger logger;

        private MessageListener(
            Object lock,
            Set<MessageHandler> listeners,
            ErrorHandler configStore,
            ScheduledExecutor executor,
            Logger logger) {
            this.lock = lock;
            this.listeners = listeners;
            this.configStore = configStore;
            this.executor = executor;
            this.logger = logger;
        }

        protected static MessageListener create(
            Object lock,
            Set<MessageHandler> listeners,
            ErrorHandler configStore,
            ScheduledExecutor executor,
            Logger logger) {
            return new MessageListener(lock, listeners, configStore, executor, logger);
        }

        @Override
        public void status(PubNub pubNub, PNStatus status) {
            StringBuilder builder = new StringBuilder();
            builder.append("Pubnub status changed: ");
            // A null category leaves only the prefix in the logged text.
            if(status.getCategory() != null){
                builder.append(status.getCategory().toString());
            }

            logger.verbose(builder.toString());
        }

        @Override
        public void presence(PubNub pubNub, PNPresenceEventResult pnPresenceEventResult) {

        }

        @Override
        public void message(PubNub pubNub, PNMessageResult pnMessageResult) {
            logger.verbose("New message from Pubnub: " + CurlLogger.describeMessage(pnMessageResult));

            // The lock is held only while tasks are submitted; the handlers themselves run later
            // on the executor.
            synchronized (lock){
                Stream.of(listeners)
                    .forEach(listener -> dispatchToListener(pnMessageResult, listener));
            }
        }

        private static void deliverMessage(MessageHandler listener, PNMessageResult message){
            listener.handle(message.getMessage());
        }

        /**
         * Each handler gets its own task, so an exception in one handler affects only its own
         * future. runGuarded receives that future with the executor and a false flag.
         */
        private void dispatchToListener(final PNMessageResult message, final MessageHandler listener){
            final ListenableFuture handleFuture = executor.submit(() ->
                deliverMessage(listener, message));

            configStore.runGuarded(handleFuture, executor, false);
        }
    }
}
