// Stand-in for the crash-reporting library's per-notify Callback (com.bugsnag.android).
package com.bugsnag.android;

public interface Callback {
    void beforeNotify(Report report);
}
