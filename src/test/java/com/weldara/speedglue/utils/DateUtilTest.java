/*
 * Expects DateUtil.getLastWeekDate to go back seven days across a month boundary and, given a
 * day-only format, to return midnight of that day.
 */
package com.weldara.speedglue.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;

public class DateUtilTest {

    @Test
    public void lastWeekReachesBackAcrossAMonthsStartAtTheFormatsPrecision() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(time.parse("2027-02-24 00:00"),
                DateUtil.getLastWeekDate(day, time.parse("2027-03-03 10:45")));
    }
}
