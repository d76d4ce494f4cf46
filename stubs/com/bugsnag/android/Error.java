// Stand-in for the crash-reporting library's Error (com.bugsnag.android): one captured throwable
// with its metadata tabs and app details.
package com.bugsnag.android;

public class Error {
    private final Throwable exception;
    private final Configuration config;
    private MetaData metaData = new MetaData();
    private AppData appData;

    Error(Configuration config, Throwable exception) {
        this.config = config;
        this.exception = exception;
    }

    public void addToTab(String tabName, String key, Object value) {
        metaData.addToTab(tabName, key, value);
    }

    public MetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }

    public void setAppData(AppData appData) {
        this.appData = appData;
    }
}
