package io.foxtrot.android.sdk.internal;

/**
 * Encapsulation of strategy for receiving location.
 */
public interface LocationStrategy {
  void start(LocationConfig config);
  void stop();
}
