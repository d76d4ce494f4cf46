package com.dorvovel.prod.FoxtrotSDK.FoxtrotSDKClasses;

import org.joda.time.DateTime;

/**
 * A simple class to represent the Date object.
 */

public class CustomDate {
    public int day = 0;
    public int month = 0;
    public int year = 0;
    public int hour = 0;
    public int minute = 0;
    public int second = 0;

    //Takes Joda.Time as parameters.
    public static CustomDate Parse(DateTime jodaTime)
    {
        //Shift the time back by three hours before reading its fields.
        jodaTime = jodaTime.minusHours(3);

        // The fields are read after the shift, so the date can roll back. For example, 01:30 on
        // March 1 becomes 22:30 on February 28 or 29. A null argument throws.
        CustomDate ret = new CustomDate();
        ret.day = jodaTime.dayOfMonth().get();
        ret.month = jodaTime.monthOfYear().get();
        ret.year = jodaTime.year().get();
        ret.hour = jodaTime.hourOfDay().get();
        ret.minute = jodaTime.minuteOfHour().get();
        ret.second = jodaTime.secondOfMinute().get();

        return ret;
    }

}
