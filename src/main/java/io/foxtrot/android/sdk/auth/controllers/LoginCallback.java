/*
 * Base class for login listeners: the success and error hooks do nothing unless overridden, but
 * every subclass must supply a Handler.
 */
package io.foxtrot.android.sdk.auth.controllers;

import android.os.Handler;

import io.foxtrot.common.core.models.Driver;

public abstract class LoginCallback {
    public void onSuccess(Driver driver) {
    }

    public void onError(LoginError error) {
    }

    @Deprecated
    public void onSuccess() {
    }

    public abstract Handler getHandler();
}
