/*
 * Adapts AppModule.getContext to the Factory interface; each get reads the module's Context again
 * and throws if it is null.
 */
package io.foxtrot.android.sdk;

import android.content.Context;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  private final AppModule module;

  public ContextFactory(AppModule module) {
    // This check runs only with assertions enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return buildContext();
  }

  public Context buildContext() {
    return Preconditions.checkNotNull(
        module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(AppModule module) {
    return new ContextFactory(module);
  }
}
