/*
 * Offers one static read of the battery charge as a percentage, with -1 standing for "not known",
 * so callers must test for it before using the value.
 */
package io.foxtrot.android.sdk.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads the battery charge from the sticky ACTION_BATTERY_CHANGED broadcast, as BatteryMetrics
 * does.
 */
public final class BatteryHelper {

  private BatteryHelper() {
  }

  /**
   * The charge in whole percent, for example level 45 over scale 50 gives 90; -1 when no battery
   * broadcast exists yet or it carries no level.
   */
  public static int getBatteryPercentage(Context context) {
    // A null receiver only reads the last sticky broadcast and registers nothing.
    Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (intent == null) {
      return -1;
    }
    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    // This check also stops a division by a zero scale.
    if (level < 0 || scale <= 0) {
      return -1;
    }
    // Rounds to the nearest whole percent: level 1 over scale 3 is 33.3, which gives 33, and level
    // 2 over scale 3 is 66.7, which gives 67.
    return Math.round(level * 100f / scale);
  }
}
