/*
 * Adapts SdkThreadModule.backgroundHandler() to Dagger's Factory interface so the component can
 * wrap it in a caching provider. Both get() and provideHandler() call the module again on every
 * call.
 */
package io.foxtrot.android.sdk;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

public final class BackgroundHandlerFactory implements Factory<BackgroundHandlerThread> {
  private static final boolean $assertionsOff;

  private final SdkThreadModule module;

  static {
    $assertionsOff = true;
  }

  public BackgroundHandlerFactory(SdkThreadModule module) {
    if (!$assertionsOff && module == null) {
      throw new AssertionError();
    }
    this.module = module;
  }

  @Override
  public BackgroundHandlerThread get() {
    return provideHandler();
  }

  public static Factory<BackgroundHandlerThread> create(SdkThreadModule module) {
    return new BackgroundHandlerFactory(module);
  }

  /**
   * Throws NullPointerException with the message below if the module returns null.
   */
  public BackgroundHandlerThread provideHandler() {
    return Preconditions.checkNotNull(
        module.backgroundHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
