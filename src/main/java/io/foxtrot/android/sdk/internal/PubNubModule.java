/*
 * Dependency-injection module that builds the PubNub pieces: a key-to-client function, the
 * ChannelManager with its four fixed handlers, the DeviceIdentifier and the MessageTracker. The
 * client function reads the device id and optional origin settings each time it builds a client.
 * The ChannelManager it returns is already populated with its handlers but not yet connected.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.deps.annimon.stream.function.Function;
import io.foxtrot.deps.pubnub.api.PNConfiguration;
import io.foxtrot.deps.pubnub.api.PubNub;
import io.foxtrot.deps.pubnub.api.enums.PNReconnectionPolicy;

import javax.inject.Named;
import javax.inject.Singleton;

public class PubNubModule {
    @Singleton
    public Function<String, PubNubSubscriber> provideClientFactory(DeviceIdentifier deviceIdentifier, ConfigHolder config) {
        // Captures the device identifier and config; each apply call builds a separate PubNub
        // instance for the given subscribe key.
        return s -> createClient(deviceIdentifier, config, s);
    }

    private static PubNubSubscriber createClient(DeviceIdentifier deviceIdentifier, ConfigHolder config, String subcriberKey){
        PNConfiguration pnConfiguration = new PNConfiguration();
        // Uses the Android id as the PubNub UUID, so a device keeps the same identity across
        // clients.
        pnConfiguration.setUuid(deviceIdentifier.getAndroidId());
        pnConfiguration.setSubscribeKey(subcriberKey);
        pnConfiguration.setReconnectionPolicy(PNReconnectionPolicy.LINEAR);
        // sdk.pubsub.origin ("http(s)://host:port") replaces the library's own host when set.
        if (config.getConfig().hasPath("sdk.pubsub.origin")) {
            final String origin = config.getString2("sdk.pubsub.origin");
            pnConfiguration.setSecure(origin.startsWith("https://"));
            pnConfiguration.setOrigin(origin.replaceFirst("^https?://", ""));
        }
        return PubNubSubscriberImpl.create(new PubNub(pnConfiguration));
    }

    @Singleton
    public ChannelManager provideChannelManager(
        Function<String, PubNubSubscriber> clientFactory,
        Broadcaster sdkState,
        ErrorHandler settings,
        @Named("main-single-thread-executor") ScheduledExecutor executor,
        FlowRouteStore routeRepository,
        DatabaseExecutor transactions,
        Logger logger,
        Lifecycle pubNub,
        MessageTracker tracker
    ){
        // Only the client factory, error handler, executor and logger reach the manager; the
        // remaining parameters are used to build the handlers below.
        ChannelManager manager = PubNubChannelManager.create(clientFactory, settings, executor, logger);

        // Handlers go into a HashSet, so the order of these calls does not fix the order in which
        // handlers are dispatched.
        manager.addListener(RouteEventHandler.create(sdkState, routeRepository, transactions));
        manager.addListener(SettingsEventHandler.create(sdkState));
        manager.addListener(DiagnosticRequestHandler.create(pubNub));
        manager.addListener(tracker);
        return manager;
    }


    @Singleton
    public DeviceIdentifier provideConfig(Context context){
        return AndroidDeviceIdentifier.create(context);
    }

    @Singleton
    public MessageTracker provideTracker(
        CalibrationProvider source,
        VerbosityLogger listener
    ){
        // The tracker receives the calibration from CalibrationProvider as its Marker; the
        // VerbosityLogger writes its log lines.
        return MessageTracker.create(source.getCalibration(), listener);
    }
}
