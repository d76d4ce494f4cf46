// Stand-in for the crash-reporting library's Report (com.bugsnag.android): the envelope of one
// error.
package com.bugsnag.android;

public class Report {
    private final Error error;

    Report(Error error) {
        this.error = error;
    }

    public Error getError() {
        return error;
    }
}
