// Stand-in for Play services' ConnectionResult (Play services is not served here): why a
// GoogleApiClient stand-in could not connect.
package com.google.android.gms.common;

public final class ConnectionResult {
    /** The device has no location service to connect to. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;
    private final String errorMessage;

    /**
     * No resolution PendingIntent is kept, unlike Play services' class.
     */
    public ConnectionResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** May be null. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
