/*
 * Computes the start of the period one week before now, at whatever precision a SimpleDateFormat
 * keeps.
 */
package com.weldara.speedglue.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * The date seven days before today, cut to the format's precision (midnight for "yyyy-MM-dd").
     */
    public static Date getLastWeekDate(SimpleDateFormat format) throws ParseException {
        return getLastWeekDate(format, new Date());
    }

    /**
     * Takes today as a parameter so the result can be computed for a fixed time.
     */
    static Date getLastWeekDate(SimpleDateFormat format, Date today) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        calendar.add(Calendar.DATE, -7);
        // Formatting and then parsing back drops every field the pattern lacks: with yyyy-MM-dd,
        // 15:30 on some day becomes 00:00 seven days earlier. Calendar.add handles month and year
        // rollover.
        return format.parse(format.format(calendar.getTime()));
    }
}
