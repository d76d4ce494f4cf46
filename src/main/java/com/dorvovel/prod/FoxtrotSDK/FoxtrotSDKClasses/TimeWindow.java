package com.dorvovel.prod.FoxtrotSDK.FoxtrotSDKClasses;

import io.foxtrot.common.core.models.route.OptimizedTimeWindow;

/**
 * Foxtrot SDK TimeWindow Class.
 */

public class TimeWindow {
    public CustomDate end = new CustomDate();
    public CustomDate start = new CustomDate();

    /**
     * Converts both window ends with CustomDate.Parse, so a 09:00–12:00 window is stored as
     * 06:00–09:00.
     */
    public static TimeWindow Parse(OptimizedTimeWindow foxtrotObject) {
        TimeWindow ret = new TimeWindow();
        ret.end = CustomDate.Parse(foxtrotObject.getEnd());
        ret.start = CustomDate.Parse(foxtrotObject.getStart());

        return ret;
    }
}
