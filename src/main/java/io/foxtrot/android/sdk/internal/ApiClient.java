/*
 * Contract for components that can be started and stopped, each reporting a boolean outcome.
 */
package io.foxtrot.android.sdk.internal;

public interface ApiClient {
  boolean start();
  boolean stop();
}
