/*
 * Contract for driver login: logout, login, login on a given applet channel and resume each return
 * a ListenableFuture, and LoginCallback listeners can be added or removed.
 */
package io.foxtrot.android.sdk.auth.controllers;

import io.foxtrot.android.sdk.models.AuthResult;
import io.foxtrot.common.core.models.Driver;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

public interface LoginController {
    void addCallback(LoginCallback callback);

    ListenableFuture<Void> logout();

    ListenableFuture<AuthResult> login(Driver driver);

    ListenableFuture<AuthResult> loginWithChannel(Driver driver, String appletChannel);

    ListenableFuture<AuthResult> resumeLogin(Driver driver);

    void removeCallback(LoginCallback callback);
}
