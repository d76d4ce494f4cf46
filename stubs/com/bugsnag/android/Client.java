// Stand-in for the crash-reporting library's Client (com.bugsnag.android). It sends nothing: each
// notified error runs through the registered hooks and the call's callback, and the reports that
// are not dropped are kept in memory.
package com.bugsnag.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Client {
    private final Context context;
    private final Configuration config;
    private final List<BeforeNotify> beforeNotifyTasks = new CopyOnWriteArrayList<>();
    private final List<Report> keptReports = new CopyOnWriteArrayList<>();

    Client(Context context, Configuration config) {
        this.context = context;
        this.config = config;
    }

    public void beforeNotify(BeforeNotify beforeNotify) {
        beforeNotifyTasks.add(beforeNotify);
    }

    public void notify(Throwable exception, Callback callback) {
        Report report = new Report(new Error(config, exception));
        for (BeforeNotify task : beforeNotifyTasks) {
            if (!task.run(report.getError())) {
                return;
            }
        }
        if (callback != null) {
            callback.beforeNotify(report);
        }
        // Only kept in memory here, where the library's Client delivers the report over the
        // network.
        keptReports.add(report);
    }

    /** The reports kept so far, oldest first. */
    public List<Report> getKeptReports() {
        return new ArrayList<>(keptReports);
    }
}
