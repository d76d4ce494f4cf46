/*
 * Lists the standing error conditions the dispatcher tracks. Each one holds a string equal to its
 * constant name, which both getTypeName and the deprecated getError return.
 */
package io.foxtrot.android.sdk.state;

import javax.annotation.Nonnull;

public enum ErrorState implements FoxtrotErrorType {
    LOCATION_SERVICE_OFFLINE("LOCATION_SERVICE_OFFLINE"),
    LOGIN_REQUIRED("LOGIN_REQUIRED"),
    CLIENT_UPDATE_REQUIRED("CLIENT_UPDATE_REQUIRED");

    private final String error;

    ErrorState(String error) {
        this.error = error;
    }

    @Nonnull
    @Deprecated
    public String getError() { return error; }

    @Override
    public String getTypeName() { return error; }
}
