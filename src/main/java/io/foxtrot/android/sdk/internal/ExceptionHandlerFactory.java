/*
 * Supplies the ErrorReporter by calling DeviceClientIdProvider.provideExceptionHandler, which
 * needs no inputs. Each get() goes through the module again, and a null result is rejected with
 * NullPointerException.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.exceptions.ErrorReporter;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

public final class ExceptionHandlerFactory implements Factory<ErrorReporter> {
  private static final boolean $assertionsDisabled = true;

  private final DeviceClientIdProvider module;

  public ExceptionHandlerFactory(DeviceClientIdProvider module) {
    // Never throws, because the guard constant is true, so a null module is only noticed on get().
    if (!$assertionsDisabled && module == null) {
      throw new AssertionError();
    }
    this.module = module;
  }

  @Override
  public ErrorReporter get() {
    return provideExceptionHandler();
  }

  public ErrorReporter provideExceptionHandler() {
    return Preconditions.checkNotNull(module.provideExceptionHandler(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ErrorReporter> create(DeviceClientIdProvider module) {
    return new ExceptionHandlerFactory(module);
  }
}
