/*
 * A Dagger Factory that builds the NetworkOperationConsumerController by passing eleven provided
 * dependencies to ServiceModule2.provideOperationConsumer. The constructor stores the module and
 * each Provider. get() and provide() then take one value from every provider, in the module
 * method's parameter order, and reject a null result. create() is a static shorthand for the
 * constructor. The $assertionsDisabled flag, fixed in the static block, decides whether the
 * constructor rejects null arguments.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.state.ConnectivityChecker;
import io.foxtrot.android.sdk.state.StateChangeNotifier;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideOperationConsumerFactory implements Factory<NetworkOperationConsumerController> {
  /**
   * The constructor reads this once into z. Because the static block sets it to true, every null
   * check there short-circuits.
   */
  private static final boolean $assertionsDisabled;
  private final ServiceModule2 module;
  private final Provider<PendingOperationRepository> pendingStoreProvider;
  private final Provider<DatabaseExecutor> databaseProvider;
  private final Provider<ScheduledExecutor> executorProvider;
  private final Provider<ErrorHandler> errorHandlerProvider;
  private final Provider<ConfigHolder> configHolderProvider;
  private final Provider<Broadcaster> broadcasterProvider;
  private final Provider<StateChangeNotifier> stateProvider;
  private final Provider<ConnectivityChecker> deviceStateProvider;
  private final Provider<Logger> loggerProvider;
  private final Provider<Selection> selectionProvider;
  private final Provider<FlowRouteStore> deliveryRecordsProvider;

  /**
   * Each call runs provide(), which calls the module method again; this class keeps no built
   * instance of its own.
   */
  public NetworkOperationConsumerController get() {
    return provide();
  }

  public ProvideOperationConsumerFactory(ServiceModule2 module, Provider<PendingOperationRepository> pendingStoreProvider, Provider<DatabaseExecutor> databaseProvider, Provider<ScheduledExecutor> executorProvider, Provider<ErrorHandler> errorHandlerProvider, Provider<ConfigHolder> configHolderProvider, Provider<Broadcaster> broadcasterProvider, Provider<StateChangeNotifier> stateProvider, Provider<ConnectivityChecker> deviceStateProvider, Provider<Logger> loggerProvider, Provider<Selection> selectionProvider, Provider<FlowRouteStore> deliveryRecordsProvider) {
    // With z true, each test such as z || module != null passes at once, so the chain stores all
    // twelve arguments and returns at the innermost return. A null provider is stored as it is and
    // fails only when provide() calls get() on it.
    boolean z = $assertionsDisabled;
    if (z || module != null) {
      this.module = module;
      if (z || pendingStoreProvider != null) {
        this.pendingStoreProvider = pendingStoreProvider;
        if (z || databaseProvider != null) {
          this.databaseProvider = databaseProvider;
          if (z || executorProvider != null) {
            this.executorProvider = executorProvider;
            if (z || errorHandlerProvider != null) {
              this.errorHandlerProvider = errorHandlerProvider;
              if (z || configHolderProvider != null) {
                this.configHolderProvider = configHolderProvider;
                if (z || broadcasterProvider != null) {
                  this.broadcasterProvider = broadcasterProvider;
                  if (z || stateProvider != null) {
                    this.stateProvider = stateProvider;
                    if (z || deviceStateProvider != null) {
                      this.deviceStateProvider = deviceStateProvider;
                      if (z || loggerProvider != null) {
                        this.loggerProvider = loggerProvider;
                        // This check is written the other way round but has the same effect as the
                        // others: it throws only when z is false and selectionProvider is null.
                        if (!z && selectionProvider == null) {
                          throw new AssertionError();
                        }
                        this.selectionProvider = selectionProvider;
                        if (z || deliveryRecordsProvider != null) {
                          this.deliveryRecordsProvider = deliveryRecordsProvider;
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

  public NetworkOperationConsumerController provide() {
    // The providers are read in the module's parameter order: pending store, database, executor,
    // error handler, config holder, broadcaster, state notifier, connectivity checker, logger,
    // selection, delivery records. Preconditions.checkNotNull throws a NullPointerException with
    // the quoted message if the module returns null.
    return (NetworkOperationConsumerController) Preconditions.checkNotNull(this.module.provideOperationConsumer(this.pendingStoreProvider.get(), this.databaseProvider.get(), this.executorProvider.get(), this.errorHandlerProvider.get(), this.configHolderProvider.get(), this.broadcasterProvider.get(), this.stateProvider.get(), this.deviceStateProvider.get(), this.loggerProvider.get(), this.selectionProvider.get(), this.deliveryRecordsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Builds a new factory with the same checks as the constructor.
   */
  public static Factory<NetworkOperationConsumerController> create(ServiceModule2 module, Provider<PendingOperationRepository> pendingStoreProvider, Provider<DatabaseExecutor> databaseProvider, Provider<ScheduledExecutor> executorProvider, Provider<ErrorHandler> errorHandlerProvider, Provider<ConfigHolder> configHolderProvider, Provider<Broadcaster> broadcasterProvider, Provider<StateChangeNotifier> stateProvider, Provider<ConnectivityChecker> deviceStateProvider, Provider<Logger> loggerProvider, Provider<Selection> selectionProvider, Provider<FlowRouteStore> deliveryRecordsProvider) {
    return new ProvideOperationConsumerFactory(module, pendingStoreProvider, databaseProvider, executorProvider, errorHandlerProvider, configHolderProvider, broadcasterProvider, stateProvider, deviceStateProvider, loggerProvider, selectionProvider, deliveryRecordsProvider);
  }

  static {
    // Setting the flag to true turns off every null check in the constructor.
    $assertionsDisabled = true;
  }
}
