/*
 * Login failure kinds, each carrying a string code returned by getError.
 */
package io.foxtrot.android.sdk.auth.controllers;

import javax.annotation.Nonnull;

public enum LoginError {
    /**
     * Its code is not the constant's name, so getError() and name() differ here.
     */
    INVALID_API_KEY("INVALID_API_KEY_ERROR"),
    INVALID_RESUME_STATE("INVALID_RESUME_STATE"),
    NETWORK_ERROR("NETWORK_ERROR");
    
    private final String code;

    private LoginError(String code) {
        this.code = code;
    }

    @Nonnull
    public String getError() {
        return this.code;
    }
}
