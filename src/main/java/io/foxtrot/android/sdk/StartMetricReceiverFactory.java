/*
 * Supplies a StartMetricRecordingReceiver by calling
 * AppModule.provideStartMetricRecordingReceiver, which takes no inputs, so the module is the only
 * state held.
 */
package io.foxtrot.android.sdk;

import io.foxtrot.android.sdk.device.StartMetricRecordingReceiver;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

public final class StartMetricReceiverFactory implements Factory<StartMetricRecordingReceiver>
{
  private static final boolean assertionsDisabled = true;
  private final AppModule module;

  public StartMetricReceiverFactory(AppModule module)
  {

    if (!assertionsDisabled && module == null) {
      throw new AssertionError();
    } this.module = module;
  }

  @Override
  public StartMetricRecordingReceiver get() { return provideStartMetricRecordingReceiver(); }

  public StartMetricRecordingReceiver provideStartMetricRecordingReceiver()
  {
    // The module is called on every get, with no caching here; a null result throws with this
    // message rather than being returned.
    return Preconditions.checkNotNull(this.module.provideStartMetricRecordingReceiver(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<StartMetricRecordingReceiver> create(AppModule module) {
    return new StartMetricReceiverFactory(module);
  }
}
