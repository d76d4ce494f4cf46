// Stand-in for the crash-reporting library's AppData (com.bugsnag.android): the app details of a
// report, read from the given context and configuration when it is built.
package com.bugsnag.android;

import android.content.Context;

public class AppData {
    private final String packageName;
    private final String releaseStage;
    private final String buildUUID;

    public AppData(Context context, Configuration config) {
        this.packageName = context.getPackageName();
        this.releaseStage = config.getReleaseStage();
        this.buildUUID = config.getBuildUUID();
    }
}
