/*
 * Wraps a host Context and passes every call through to it unchanged, because it overrides no
 * ContextWrapper method.
 */
package com.bugsnag.android;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context handed to the error reporter's AppData in place of the host context (see
 * BugsnagUtil.setFoxtrotSDKInfoOnError).
 */
class MockBugsnagContextWrapper extends ContextWrapper {

    MockBugsnagContextWrapper(Context base) {
        super(base);
    }
}
