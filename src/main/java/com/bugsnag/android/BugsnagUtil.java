/*
 * Builds the Bugsnag Configuration from SDK config keys and enriches Bugsnag Error objects with
 * extra metadata grouped under "user", "app" and "device" tabs. getBugsnagConfig is called once to
 * set up reporting; the set*OnError methods are then applied to each Error before it is sent. Each
 * setter writes to the Error independently, so they can be called in any order or skipped. Package
 * lookups that throw NameNotFoundException either fall back to -1 (client version code) or leave
 * their keys out of the tab.
 */
package com.bugsnag.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.SystemClock;

import io.foxtrot.android.sdk.Permissions;
import io.foxtrot.android.sdk.internal.ConfigHolder;
import io.foxtrot.android.sdk.internal.ListCollector;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.base.Joiner;

import java.util.List;

public final class BugsnagUtil {

    protected static final String USER_TAB = "user";
    protected static final String APP_TAB = "app";
    protected static final String DEVICE_TAB = "device";
    protected static final String DC_ID = "dcId";
    protected static final String CLIENT_VERSION_CODE = "clientVersionCode";
    protected static final String GRANTED_PERMISSIONS = "grantedPermissions";
    protected static final String FIRST_INSTALL_TIME = "firstInstallTime";
    protected static final String LAST_UPDATE_TIME = "lastUpdateTime";
    protected static final String GOOGLE_PLAY_SERVICES_VERSION = "googlePlayServicesVersion";
    protected static final String ELAPSED_MILLIS = "elapsedMillis";
    protected static final String LOCATION_PROVIDERS_ENABLED = "locationProvidersEnabled";

    public static Configuration getBugsnagConfig(ConfigHolder configHolder) {
        String apiKey = configHolder.getString2("sdk.bugsnag.key");
        // The release stage is lower-cased, so "Production" in config becomes "production".
        String releaseStage = configHolder.getString2("sdk.bugsnag.release.stage").toLowerCase();
        Configuration config = new Configuration(apiKey);
        config.setReleaseStage(releaseStage);
        // The build UUID is a fixed string, the same value MockBugsnagPackageInfo uses as its
        // versionName.
        config.setBuildUUID("0.11.12");
        // The config flag decides whether Bugsnag installs its default uncaught-exception handler.
        config.setEnableExceptionHandler(configHolder.getBoolean2("sdk.exceptions.enable_default_handler"));
        return config;
    }

    public static void setFoxtrotSDKInfoOnError(Error error, Context context, Configuration config) {
        // The error's app data is replaced by an AppData built from a wrapped copy of the context
        // rather than from the raw context.
        MockBugsnagContextWrapper mockContext = new MockBugsnagContextWrapper(context);
        AppData appData = new AppData(mockContext, config);
        error.setAppData(appData);
    }

    public static void setUserDcOnError(Error error, String dcId) {
        error.addToTab(USER_TAB, DC_ID, dcId);
    }

    public static void setAppInfoOnError(Error error, Context context) {
        error.addToTab(APP_TAB, CLIENT_VERSION_CODE, getClientVersionCode(error, context));
    }

    /**
     * Reads the versionCode of the running app's own package; if the lookup fails it logs a
     * warning and returns -1, so the "app" tab still gets a value.
     */
    private static Integer getClientVersionCode(Error error, Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("Could not get versionCode");
            return -1;
        }
    }

    /**
     * Adds the following properties to the 'app' tab:
     * granted permissions
     * first install time
     * last update time
     * <p>
     * Adds the following properties to the 'device' tab:
     * google play services version
     * time since reboot (ms)
     * Location providers enabled (gps, network, etc)
     *
     * @param context The application context
     * @param error   The Bugsnag Error to enrich
     */
    public static void setDeviceInfoOnError(Context context, Error error) {
        // Only NameNotFoundException is caught, inside the package and Play services helpers, so a
        // missing package skips just that helper's keys and the other entries are still added.
        addPackageInfo(context, error);
        addLocationProviders(context, error);
        addGooglePlayServicesVersion(context, error);
        addTimeSinceReboot(error);
    }

    private static void addLocationProviders(Context context, Error error) {
        // getProviders(true) returns only enabled providers, joined with commas, e.g.
        // "gps,network"; with none enabled the joined value is an empty string.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        error.addToTab(
                DEVICE_TAB,
                LOCATION_PROVIDERS_ENABLED,
                Joiner.on(",").join(locationManager.getProviders(true))
        );
    }

    private static void addPackageInfo(Context context, Error error) {
        try {
            // GET_PERMISSIONS is needed so requestedPermissions is filled in on the returned
            // PackageInfo.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS);
            // Keeps only the requested permissions that Permissions.check reports as GRANTED; e.g.
            // if CAMERA and INTERNET are requested but only INTERNET is granted, the tab value is
            // "android.permission.INTERNET".
            List<String> grantedPermissions = Stream.of(pi.requestedPermissions)
                    .filter(p -> Permissions.check(context, p) == Permissions.Status.GRANTED)
                    .collect(ListCollector.toImmutableList());
            error.addToTab(APP_TAB, GRANTED_PERMISSIONS, Joiner.on(",").join(grantedPermissions));
            // Install and update times are PackageInfo's epoch-millisecond values, added as
            // numbers.
            error.addToTab(APP_TAB, FIRST_INSTALL_TIME, pi.firstInstallTime);
            error.addToTab(APP_TAB, LAST_UPDATE_TIME, pi.lastUpdateTime);

        } catch (PackageManager.NameNotFoundException ignore) {
        }
    }

    private static void addGooglePlayServicesVersion(Context context, Error error) {
        try {
            // Records the versionCode of the com.google.android.gms package; if it is not
            // installed the lookup throws and no key is added.
            error.addToTab(
                    DEVICE_TAB,
                    GOOGLE_PLAY_SERVICES_VERSION,
                    context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode
            );
        } catch (PackageManager.NameNotFoundException ignore) {
        }
    }

    /**
     * elapsedRealtime counts milliseconds since boot, including time spent in deep sleep.
     */
    private static void addTimeSinceReboot(Error error) {
        error.addToTab(
                DEVICE_TAB,
                ELAPSED_MILLIS,
                SystemClock.elapsedRealtime()
        );
    }

}
