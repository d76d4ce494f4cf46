/*
 * Receives the reply sent by EventsGranter and reports it to a callback as a boolean: result code
 * 0 means granted, and any other code means refused.
 */
package io.foxtrot.android.sdk.events;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;

public class GrantResultReceiver extends ResultReceiver implements Parcelable {
  private final GrantCallback callback;

  public GrantResultReceiver(Handler handler, GrantCallback callback) {
    super(handler);
    this.callback = callback;
  }


  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData) {
    callback.onGrant(resultCode == 0);
  }

  public interface GrantCallback {
    void onGrant(boolean granted);
  }

}
