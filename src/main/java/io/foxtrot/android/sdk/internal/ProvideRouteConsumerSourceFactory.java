/*
 * A Dagger Factory for the OperationSource. It asks its provider for an OperationHandlerFactory on
 * each call and passes it to ServiceModule2.provideRouteOperationConsumerSource, rejecting a null
 * result.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideRouteConsumerSourceFactory implements Factory<OperationSource> {

  private static final boolean $assertionsDisabled;
  private final ServiceModule2 module;
  private final Provider<OperationHandlerFactory> routeHandlerProvider;

  public OperationSource get() {
    return provide();
  }

  public ProvideRouteConsumerSourceFactory(ServiceModule2 module,
      Provider<OperationHandlerFactory> routeHandlerProvider) {
    // z is true, so both checks pass and the two arguments are stored even when null.
    boolean z = $assertionsDisabled;
    if (z || module != null) {
      this.module = module;
      if (z || routeHandlerProvider != null) {
        this.routeHandlerProvider = routeHandlerProvider;
        return;
      }
      throw new AssertionError();
    }
    throw new AssertionError();
  }

  public OperationSource provide() {
    // A new handler factory is taken from the provider on every call before the module builds the
    // source.
    return (OperationSource) Preconditions.checkNotNull(
        this.module.provideRouteOperationConsumerSource(this.routeHandlerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OperationSource> create(ServiceModule2 module,
      Provider<OperationHandlerFactory> routeHandlerProvider) {
    return new ProvideRouteConsumerSourceFactory(module, routeHandlerProvider);
  }

  static {
    $assertionsDisabled = true;
  }
}
