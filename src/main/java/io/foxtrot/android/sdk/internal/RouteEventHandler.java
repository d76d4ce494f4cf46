/*
 * Message handler that watches route events and, when a stored route may be out of date, signals
 * the Broadcaster through notifyCancel. For ROUTE_CHANGED_V2 and ROUTE_ETA_CHANGED_V2 it compares
 * the message's version with the stored route's version inside a database transaction. For
 * deactivation, deletion and unassignment events it signals only when the route is stored locally.
 * Messages missing the needed fields are dropped.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.android.sdk.models.route.FlowRoute;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;
import io.foxtrot.deps.jackson.databind.JsonNode;

import java.util.Set;

public class RouteEventHandler implements MessageHandler {
    /**
     * Only the V2 change events are matched; ROUTE_CHANGED and ROUTE_ETA_CHANGED are ignored by
     * this handler.
     */
    private final Set<String> routeEvents = ImmutableSet.of(
        EventType.ROUTE_CHANGED_V2.getValue(),
        EventType.ROUTE_ETA_CHANGED_V2.getValue()
    );

    private final Set<String> deactivationEvents = ImmutableSet.of(
        EventType.ROUTE_DEACTIVATED.getValue(),
        EventType.ROUTE_DELETED.getValue(),
        EventType.DRIVER_ROUTE_UNASSIGNED.getValue()
    );

    private final Broadcaster routeStore;
    private final FlowRouteStore routeRepository;
    private final DatabaseExecutor transactions;

    private RouteEventHandler(
        Broadcaster routeStore,
        FlowRouteStore routeRepository,
        DatabaseExecutor transactions
    ){
        this.routeStore = routeStore;
        this.routeRepository = routeRepository;
        this.transactions = transactions;
    }

    public static RouteEventHandler create(
        Broadcaster routeStore,
        FlowRouteStore routeRepository,
        DatabaseExecutor transactions
    ){
        return new RouteEventHandler(routeStore, routeRepository, transactions);
    }



    @Override
    public void handle(JsonNode message) {
        // The change branch is checked first, and the two event sets share no value, so a message
        // takes at most one branch.
        if(isRouteChangedEvent(message)){
            Optional<String> routeClientId = extractRouteClientId(message);
            Optional<Integer> messageVersion = extractVersion(message);

            // A message missing either data.route_client_id or data.version is dropped before any
            // transaction starts.
            if(!routeClientId.isPresent() || !messageVersion.isPresent()){
                return;
            }

            // The stored version is read inside the transaction supplied by DatabaseExecutor.
            transactions.runInTransaction(transaction -> {
                checkVersionAndReload(
                    routeClientId,
                    messageVersion,
                    transaction
                );
            });
        }else if(isDeactivationEvent(message)){
            Optional<String> routeClientId = extractRouteClientId(message);
            if(!routeClientId.isPresent()){
                return;
            }

            transactions.runInTransaction(transaction -> {
                checkRouteAndReload(routeClientId, transaction); });
        }
    }

    private void checkVersionAndReload(Optional<String> routeClientId, Optional<Integer> messageVersion, DatabaseDefinition transaction){
        // A route that is not stored locally counts as older than any incoming version
        Integer currentRouteVersion = routeRepository.findByToken(routeClientId.get())
            .map(FlowRoute::getVersion)
            .orElse(Integer.MIN_VALUE);

        // With a stored version of 3, a message version of 4 signals and a version of 3 or lower
        // does nothing; with no stored route, any version signals.
        if(messageVersion.get() > currentRouteVersion){
            refreshRoutes();
        }
    }

    private void checkRouteAndReload(Optional<String> routeClientId, DatabaseDefinition transaction){
        Optional<FlowRoute> optionalRoute = routeRepository.findByToken(routeClientId.get());
        // A deactivation for a route that is not stored locally is ignored.
        if(optionalRoute.isPresent()){
            refreshRoutes();
        }
    }

    private Optional<String> extractRouteClientId(JsonNode message){
        if(message.has("data")){
            JsonNode data = message.get("data");
            // asText turns a non-text value into its text form, so a numeric id is still matched
            // as a string token.
            if(data.has("route_client_id")){
                return Optional.of(data.get("route_client_id").asText());
            }
        }

        return Optional.empty();
    }

    private Optional<Integer> extractVersion(JsonNode message){
        if(message.has("data")){
            JsonNode data = message.get("data");
            if(data.has("version")){
                // asInt gives 0 for non-numeric text, so such a message is compared as version 0
                // rather than dropped.
                return Optional.of(data.get("version").asInt());
            }
        }

        return Optional.empty();
    }

    private boolean isDeactivationEvent(JsonNode message){
        // get returns null when event_type is absent, which makes the check false rather than
        // throwing.
        JsonNode event = message.get("event_type");
        return event != null && deactivationEvents.contains(event.asText());
    }

    private boolean isRouteChangedEvent(JsonNode message){
        JsonNode event = message.get("event_type");
        return event != null && routeEvents.contains(event.asText());
    }

    /**
     * Both branches route their signal through this one call to Broadcaster.notifyCancel.
     */
    private void refreshRoutes(){
        routeStore.notifyCancel();
    }
}
