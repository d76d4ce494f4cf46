/*
 * Supplies a CalibrationProvider on demand by handing a Logger, a Context, a Broadcaster and a
 * ConfigHolder, each taken from its own Provider, to ServiceModule.createContext. The constructor
 * or the static create stores the module and the four providers. Every get() or provide() fetches
 * fresh arguments and calls the module again, so nothing is cached at this level.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A {@link Factory} implementation for {@link ServiceModule#createContext(Logger, Context, Broadcaster, ConfigHolder)}.
 *
 */
public final class CoreServiceFactory implements Factory<CalibrationProvider> {
  /**
   * Does the real construction; this class only gathers its arguments and checks the result.
   */
  private final ServiceModule module;

  private final Provider<Logger> firstProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Broadcaster> thirdProvider;

  private final Provider<ConfigHolder> fourthProvider;

  public CoreServiceFactory(
      ServiceModule module,
      Provider<Logger> firstProvider,
      Provider<Context> contextProvider,
      Provider<Broadcaster> thirdProvider,
      Provider<ConfigHolder> fourthProvider) {
    // These checks run only when the JVM has assertions enabled. Otherwise a null is stored and
    // fails later, as a NullPointerException inside provide().
    assert module != null;
    this.module = module;
    assert firstProvider != null;
    this.firstProvider = firstProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert thirdProvider != null;
    this.thirdProvider = thirdProvider;
    assert fourthProvider != null;
    this.fourthProvider = fourthProvider;
  }

  @Override
  public CalibrationProvider get() {
    return provide();
  }

  /**
   * Arguments are fetched left to right in createContext's parameter order. If a provider throws,
   * the later providers and the module are not reached. A null result makes checkNotNull throw
   * with the message instead of returning null.
   */
  public CalibrationProvider provide() {
    return Preconditions.checkNotNull(
        module.createContext(
            firstProvider.get(),
            contextProvider.get(),
            thirdProvider.get(),
            fourthProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CalibrationProvider> create(
      ServiceModule module,
      Provider<Logger> firstProvider,
      Provider<Context> contextProvider,
      Provider<Broadcaster> thirdProvider,
      Provider<ConfigHolder> fourthProvider) {
    return new CoreServiceFactory(module, firstProvider, contextProvider, thirdProvider, fourthProvider);
  }
}
