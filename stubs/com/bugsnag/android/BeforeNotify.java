// Stand-in for the crash-reporting library's BeforeNotify hook (com.bugsnag.android): runs on every
// error before it is kept; false drops the error.
package com.bugsnag.android;

public interface BeforeNotify {
    boolean run(Error error);
}
