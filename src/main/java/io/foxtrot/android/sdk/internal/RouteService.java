/*
 * Session handler that runs driver session operations inside DatabaseExecutor transactions.
 * Creating a session asks ModelStore for an AuthResult and then selects the assignment in the
 * Selection store. Setting the API key and clearing the session also run inside transactions,
 * while close only notifies the Broadcaster through notifyStart.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.android.sdk.models.AuthResult;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.deps.annimon.stream.Optional;

public class RouteService implements SessionHandler {
    private final ModelStore api;
    private final Selection store;
    private final DatabaseExecutor transactions;
    private final Broadcaster sdkState;

    private RouteService(
        DatabaseExecutor transactions,
        ModelStore api,
        Selection store,
        Broadcaster sdkState

    ){
        this.api = api;
        this.store = store;
        this.transactions = transactions;
        this.sdkState = sdkState;
    }

    public static SessionHandler create(
        DatabaseExecutor transactions,
        ModelStore api,
        Selection store,
        Broadcaster sdkState
    ){

        return new RouteService(
            transactions,
            api,
            store,
            sdkState
        );
    }

    @Override
    public Selection getStore() {
        return store;
    }

    @Override
    public AuthResult createSession(DriverAssignment assignment) {
        // The AuthResult returned inside the transaction is passed back to the caller.
        return transactions.runInTransaction(transaction -> {
            return loadRouteInTransaction(assignment, transaction);
        });
    }

    private AuthResult loadRouteInTransaction(DriverAssignment assignment, DatabaseDefinition transaction){
        // createDriver runs before select, so if createDriver throws, the assignment is never
        // selected.
        AuthResult authResult = api.createDriver(assignment);
        store.select(assignment);

        return authResult;
    }

    @Override
    public void setApiKey(Optional<String> apiKey) {
        transactions.runInTransaction(transaction -> {
            setApiKeyInTransaction(apiKey, transaction); });
    }

    private void setApiKeyInTransaction(Optional<String> apiKey, DatabaseDefinition transaction){
        store.setApiKey(apiKey);
    }

    @Override
    public void clear() {
        // Clears the auth token first and then the selection, both inside one transaction.
        transactions.runInTransaction(this::resetInTransaction);
    }

    private void resetInTransaction(DatabaseDefinition transaction){
        api.clearAuthToken();
        store.clearSelection();
    }

    @Override
    public void close() {
        // Only sends a notification; no stored state is cleared here.
        sdkState.notifyStart();
    }
}
