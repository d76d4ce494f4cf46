/*
 * Supplies the Bugsnag Client by handing the injected Context and ConfigHolder to
 * DeviceClientIdProvider.provideClient. The factory keeps no cached instance, so each get() reads
 * both providers again and runs the module method again.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import com.bugsnag.android.Client;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BugsnagClientFactory implements Factory<Client> {
  private static final boolean $assertionsDisabled = true;

  private final DeviceClientIdProvider module;
  private final Provider<Context> contextProvider;
  private final Provider<ConfigHolder> moduleConfigProvider;

  public BugsnagClientFactory(
      DeviceClientIdProvider module, Provider<Context> contextProvider,
      Provider<ConfigHolder> moduleConfigProvider) {
    // $assertionsDisabled is fixed at true, so this check and the later ones never throw. A null
    // argument is stored as given and only surfaces when get() uses it.
    if (!$assertionsDisabled && module == null) {
      throw new AssertionError();
    }
    this.module = module;
    if (!$assertionsDisabled && contextProvider == null) {
      throw new AssertionError();
    }
    this.contextProvider = contextProvider;
    if (!$assertionsDisabled && moduleConfigProvider == null) {
      throw new AssertionError();
    }
    this.moduleConfigProvider = moduleConfigProvider;
  }

  @Override
  public Client get() {
    return provideClient();
  }

  public Client provideClient() {
    // A null result from the module becomes a NullPointerException carrying this message instead
    // of being returned.
    return Preconditions.checkNotNull(
        module.provideClient(contextProvider.get(), moduleConfigProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Client> create(
      DeviceClientIdProvider module, Provider<Context> contextProvider,
      Provider<ConfigHolder> moduleConfigProvider) {
    return new BugsnagClientFactory(module, contextProvider, moduleConfigProvider);
  }
}
