/*
 * Declares start and stop, plus a get and set for an optional ClientConfig.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.ClientConfig;
import io.foxtrot.deps.annimon.stream.Optional;

public interface UserSettingsHolder {
  void start();

  void setSettings(ClientConfig value);

  void stop();

  Optional<ClientConfig> getSettings();
}
