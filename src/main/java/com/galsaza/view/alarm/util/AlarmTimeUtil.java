package com.galsaza.view.alarm.util;

import java.util.TimeZone;

/**
 * Time-zone figures of the phone, in hours.
 */
public class AlarmTimeUtil {

    /**
     * This is 3,600,000 ms. It is a float so the divisions below keep fractions; for example,
     * 19,800,000 ms gives 5.5 hours.
     */
    public static final float MILLIS_PER_HOUR = 60 * 60 * 1000;

    public static String getTimeZoneName() {
        return TimeZone.getDefault().getID();
    }

    /** The phone's offset from UTC now; with rawOnly, without the daylight-saving shift. */
    public static float getTimeOffset(boolean rawOnly) {
        TimeZone tz = TimeZone.getDefault();
        // getOffset includes the daylight-saving shift at this instant; getRawOffset never does.
        return (rawOnly ? tz.getRawOffset() : tz.getOffset(System.currentTimeMillis())) / MILLIS_PER_HOUR;
    }

    /** The daylight-saving shift in force now. */
    public static float getDstOffset() {
        TimeZone tz = TimeZone.getDefault();
        // The result is 0 outside daylight time, also in zones that observe it.
        return tz.inDaylightTime(new java.util.Date()) ? tz.getDSTSavings() / MILLIS_PER_HOUR : 0;
    }
}
