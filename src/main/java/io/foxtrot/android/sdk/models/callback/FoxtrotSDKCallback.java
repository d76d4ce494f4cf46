/*
 * Declares callbacks for a pending state, a success value of type T and an error of type E, and
 * requires an Android Handler from each implementer.
 */
package io.foxtrot.android.sdk.models.callback;

import android.os.Handler;

import io.foxtrot.android.sdk.exceptions.FoxtrotError;

import javax.annotation.Nonnull;

public interface FoxtrotSDKCallback<T, E extends FoxtrotError> {

  @Nonnull Handler getHandler();

  void onPending();

  void onSuccess(T response);

  void onError(E error);
}
