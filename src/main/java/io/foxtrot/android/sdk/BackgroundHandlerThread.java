/*
 * Runs a background-priority HandlerThread and exposes a Handler bound to its Looper, so work
 * posted through getHandler runs on that one thread.
 */
package io.foxtrot.android.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class BackgroundHandlerThread extends HandlerThread {
    private Handler handler;

    private BackgroundHandlerThread(String name) {
        super(name, Process.THREAD_PRIORITY_BACKGROUND);
    }

    public static BackgroundHandlerThread create(String name) {
        BackgroundHandlerThread thread = new BackgroundHandlerThread(name);
        // Start must come first, because getLooper waits for the started thread's Looper and
        // returns null if the thread is not alive.
        thread.start();
        thread.ensureHandler();
        return thread;
    }

    private void ensureHandler() {
        if (handler != null) return;
        handler = new Handler(getLooper());
    }

    public Handler getHandler() { return handler; }
}
