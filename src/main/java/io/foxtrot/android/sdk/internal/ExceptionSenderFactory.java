/*
 * Supplies the ValueStore by reading a Bugsnag Client and a Logger from their providers and
 * passing them to DeviceClientIdProvider.provideExceptionSender. The provider named configProvider
 * yields the Logger, not a configuration. Each get() repeats the provider reads and the module
 * call, and that call creates a new thread pool each time.
 */
package io.foxtrot.android.sdk.internal;

import com.bugsnag.android.Client;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ExceptionSenderFactory implements Factory<ValueStore> {
  private static final boolean $assertionsDisabled = true;

  private final DeviceClientIdProvider module;
  private final Provider<Client> clientProvider;
  private final Provider<Logger> configProvider;

  public ExceptionSenderFactory(DeviceClientIdProvider module, Provider<Client> clientProvider,
      Provider<Logger> configProvider) {
    // The guard constant is true, so these null checks never fire.
    if (!$assertionsDisabled && module == null) {
      throw new AssertionError();
    }
    this.module = module;
    if (!$assertionsDisabled && clientProvider == null) {
      throw new AssertionError();
    }
    this.clientProvider = clientProvider;
    if (!$assertionsDisabled && configProvider == null) {
      throw new AssertionError();
    }
    this.configProvider = configProvider;
  }

  @Override
  public ValueStore get() {
    return provideExceptionSender();
  }

  public ValueStore provideExceptionSender() {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        module.provideExceptionSender(clientProvider.get(), configProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ValueStore> create(DeviceClientIdProvider module,
      Provider<Client> clientProvider, Provider<Logger> configProvider) {
    return new ExceptionSenderFactory(module, clientProvider, configProvider);
  }
}
