/*
 * Adapts SdkThreadModule.mainThreadExecutor() to Dagger's Factory so the component can cache one
 * executor. Every get() or provideExecutor() call asks the module again, which builds a new
 * one-thread pool.
 */
package io.foxtrot.android.sdk;

import io.foxtrot.android.sdk.internal.ScheduledExecutor;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

public final class SingleThreadExecutorFactory implements Factory<ScheduledExecutor> {
  private static final boolean $assertionsOff;

  private final io.foxtrot.android.sdk.SdkThreadModule module;

  static {
    // Fixed to true, so the constructor stores the module without the null check. A null module
    // then fails in provideExecutor with NullPointerException.
    $assertionsOff = true;
  }

  public SingleThreadExecutorFactory(io.foxtrot.android.sdk.SdkThreadModule module) {
    if (!$assertionsOff && module == null) {
      throw new AssertionError();
    }
    this.module = module;
  }

  @Override
  public ScheduledExecutor get() {
    return provideExecutor();
  }

  public static Factory<ScheduledExecutor> create(io.foxtrot.android.sdk.SdkThreadModule module) {
    return new SingleThreadExecutorFactory(module);
  }

  public ScheduledExecutor provideExecutor() {
    return Preconditions.checkNotNull(
        module.mainThreadExecutor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
