/*
 * Checks TimeUtil.getBirthdayCal on stored strings of eight digits and a trailing flag letter.
 * Mode 0 returns the display text, and mode 1 returns the millis of local midnight on the solar
 * day.
 */
package com.eldevan.common.tool;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void solarBirthdayReadsTheStoredCalendarMonth() {
        // The stored month digits count from zero, like Calendar months: 02 reads as March.
        assertEquals("1950年3月15日", TimeUtil.getBirthdayCal(mContext, "19500215Y", 0));
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(1950, Calendar.MARCH, 15);
        assertEquals(cal.getTimeInMillis(), TimeUtil.getBirthdayCal(mContext, "19500215Y", 1));
    }

    @Test
    public void lunarBirthdayShowsTheLunarDateOfTheStoredSolarDay() {
        // With N, the digits are still a zero-based solar day, and the text shows that day's lunar
        // date. Month 00 is January, so the second case lands in the previous lunar year.
        assertEquals("农历 2016年正月初一", TimeUtil.getBirthdayCal(mContext, "20160108N", 0));
        assertEquals("农历 2015年腊月初六", TimeUtil.getBirthdayCal(mContext, "20160015N", 0));
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2016, Calendar.FEBRUARY, 8);
        assertEquals(cal.getTimeInMillis(), TimeUtil.getBirthdayCal(mContext, "20160108N", 1));
    }
}
