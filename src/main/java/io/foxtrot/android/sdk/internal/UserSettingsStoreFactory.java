/*
 * Injection factory that wraps a SettingsStore from its provider into an SdkModel through
 * UserSettingsModule, resolving the provider again on every get.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.SdkModel;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserSettingsStoreFactory implements Factory<SdkModel> {
  private final UserSettingsModule module;
  private final Provider<SettingsStore> dataProvider;

  public UserSettingsStoreFactory(UserSettingsModule module, Provider<SettingsStore> dataProvider) {
    // These asserts check for null only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert dataProvider != null;
    this.dataProvider = dataProvider;
  }

  @Override
  public SdkModel get() {
    return createInstance();
  }

  public SdkModel createInstance() {
    // A null model from the module raises a NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideUserSettingsStore(dataProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SdkModel> create(UserSettingsModule module, Provider<SettingsStore> dataProvider) {
    return new UserSettingsStoreFactory(module, dataProvider);
  }
}
