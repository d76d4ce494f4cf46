// Stand-in for Play services' GoogleApiAvailability (Play services is not served here).
package com.google.android.gms.common;

public final class GoogleApiAvailability {
    /**
     * Version code of the Play services client library compiled in. No such library is compiled
     * in here (the location calls go to the stand-in over Android's LocationManager), so it is 0.
     */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 0;

    /**
     * No getInstance accessor exists here, unlike Play services' class.
     */
    private GoogleApiAvailability() {
    }
}
