/*
 * Callback for location state changes and for newly applied LocationConfig values.
 */
package io.foxtrot.android.sdk.internal;

public interface LocationConfigListener {
  void onStateChanged();
  void onConfigChanged(LocationConfig config);
}
