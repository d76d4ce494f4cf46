/*
 * A Dagger Factory that builds the RouteSyncer by passing six provided dependencies to
 * ServiceModule2.provideOperationRouter. The constructor stores the module and the providers. Each
 * get() or provide() call takes one value from every provider and calls the module again, and a
 * null result is rejected.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.state.StateChangeNotifier;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideOperationRouterFactory implements Factory<RouteSyncer> {
    private static final boolean $assertionsDisabled;
    private final ServiceModule2 module;
    private final Provider<DatabaseExecutor> databaseProvider;
    private final Provider<PendingOperationRepository> pendingProvider;
    /**
     * Supplies the OperationFactory, which the module receives as its sequenceSource argument.
     */
    private final Provider<OperationFactory> sequenceProvider;
    private final Provider<FlowRouteStore> deliveryProvider;
    private final Provider<Broadcaster> broadcasterProvider;
    private final Provider<StateChangeNotifier> stateProvider;

    public RouteSyncer get() {
        return provide();
    }

    public ProvideOperationRouterFactory(ServiceModule2 module, Provider<DatabaseExecutor> databaseProvider, Provider<PendingOperationRepository> pendingProvider, Provider<OperationFactory> sequenceProvider, Provider<FlowRouteStore> deliveryProvider, Provider<Broadcaster> broadcasterProvider, Provider<StateChangeNotifier> stateProvider) {
        // Because z is true, every check in the chain passes, all seven arguments are stored, and
        // the constructor returns without throwing, even for null arguments.
        boolean z = $assertionsDisabled;
        if (z || module != null) {
            this.module = module;
            if (z || databaseProvider != null) {
                this.databaseProvider = databaseProvider;
                if (z || pendingProvider != null) {
                    this.pendingProvider = pendingProvider;
                    if (z || sequenceProvider != null) {
                        this.sequenceProvider = sequenceProvider;
                        if (z || deliveryProvider != null) {
                            this.deliveryProvider = deliveryProvider;
                            if (z || broadcasterProvider != null) {
                                this.broadcasterProvider = broadcasterProvider;
                                // Written as a negated test, but like the others it throws only
                                // when z is false and stateProvider is null.
                                if (!z && stateProvider == null) {
                                    throw new AssertionError();
                                }
                                this.stateProvider = stateProvider;
                                return;
                            }
                            throw new AssertionError();
                        }
                        throw new AssertionError();
                    }
                    throw new AssertionError();
                }
                throw new AssertionError();
            }
            throw new AssertionError();
        }
        throw new AssertionError();
    }

    public RouteSyncer provide() {
        // The argument order here must match provideOperationRouter: database, pending store,
        // operation factory, delivery records, broadcaster, state notifier. A null result from the
        // module raises a NullPointerException carrying the quoted message.
        return (RouteSyncer) Preconditions.checkNotNull(this.module.provideOperationRouter(this.databaseProvider.get(), this.pendingProvider.get(), this.sequenceProvider.get(), this.deliveryProvider.get(), this.broadcasterProvider.get(), this.stateProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RouteSyncer> create(ServiceModule2 module, Provider<DatabaseExecutor> databaseProvider, Provider<PendingOperationRepository> pendingProvider, Provider<OperationFactory> sequenceProvider, Provider<FlowRouteStore> deliveryProvider, Provider<Broadcaster> broadcasterProvider, Provider<StateChangeNotifier> stateProvider) {
        return new ProvideOperationRouterFactory(module, databaseProvider, pendingProvider, sequenceProvider, deliveryProvider, broadcasterProvider, stateProvider);
    }

    static {
        // Fixing the flag to true disables the constructor's null checks.
        $assertionsDisabled = true;
    }
}
