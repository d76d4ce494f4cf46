/*
 * Connects the LocationStrategy start/stop contract to the Play client. start forwards the config
 * only when PLAY is among the enabled providers, while stop always asks the client to remove its
 * updates.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

/**
 * Handles location through Google Play Services when the PLAY provider is
 * enabled.
 */
public class PlayServicesStrategy implements LocationStrategy {

  private final Context context;
  private final LocationConfigListener playClient;

  private PlayServicesStrategy(Context context, LocationConfigListener playClient) {
    this.context = context;
    this.playClient = playClient;
  }

  public static PlayServicesStrategy create(Context context, LocationConfigListener playClient) {
    return new PlayServicesStrategy(context, playClient);
  }

  @Override
  public void start(LocationConfig config) {
    if (config.getEnabledProviders().contains(LocationProviderType.PLAY)) {
      playClient.onConfigChanged(config);
    }
  }

  @Override
  public void stop() {
    playClient.onStateChanged();
  }
}
