// Stand-in for the crash-reporting library's Configuration (com.bugsnag.android): it only keeps
// the settings it is given; nothing is sent anywhere.
package com.bugsnag.android;

public class Configuration {
    private final String apiKey;
    private String releaseStage;
    private String buildUUID;
    private boolean enableExceptionHandler = true;

    public Configuration(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setReleaseStage(String releaseStage) {
        this.releaseStage = releaseStage;
    }

    public String getReleaseStage() {
        return releaseStage;
    }

    public void setBuildUUID(String buildUUID) {
        this.buildUUID = buildUUID;
    }

    public String getBuildUUID() {
        return buildUUID;
    }

    public void setEnableExceptionHandler(boolean enableExceptionHandler) {
        // Only stored here; the library's Client installs an uncaught-exception handler while this
        // is true.
        this.enableExceptionHandler = enableExceptionHandler;
    }
}
