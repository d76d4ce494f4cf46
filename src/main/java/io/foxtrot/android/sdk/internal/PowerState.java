/*
 * Holds the PowerManager looked up once at creation and asks it again on every isPowerSaveMode
 * call, so the answer follows the current device setting.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.os.PowerManager;

/**
 * Whether the device is in battery saver mode, read from PowerManager on each call.
 */
public class PowerState {
    private final PowerManager powerManager;

    private PowerState(PowerManager powerManager) {
        this.powerManager = powerManager;
    }

    public static PowerState create(Context context) {
        // getSystemService may return null. The field keeps that null rather than failing here.
        return new PowerState((PowerManager) context.getSystemService(Context.POWER_SERVICE));
    }

    public boolean isPowerSaveMode() {
        // With no PowerManager, the device is reported as not in power save mode.
        return powerManager != null && powerManager.isPowerSaveMode();
    }
}
