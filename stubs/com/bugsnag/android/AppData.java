// Stand-in for the crash-reporting library's AppData (com.bugsnag.android): the app details of a
// report, read from the given context and configuration when it is built.
package com.bugsnag.android;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppData {
    private final String packageName;
    private final String versionName;
    private final Integer versionCode;
    private final String releaseStage;
    private final String buildUUID;

    public AppData(Context context, Configuration config) {
        this.packageName = context.getPackageName();
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            Logger.warn("Could not read package info for " + packageName);
        }
        this.versionName = info == null ? null : info.versionName;
        this.versionCode = info == null ? null : info.versionCode;
        this.releaseStage = config.getReleaseStage();
        this.buildUUID = config.getBuildUUID();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public String getReleaseStage() {
        return releaseStage;
    }

    public String getBuildUUID() {
        return buildUUID;
    }
}
