/*
 * Pins the default time zone to UTC+8 for the test and restores it in finally, so the results do
 * not depend on the machine. It checks same-day and same-month comparisons on fixed instants. It
 * also checks the current-week test against the clock's own week and against the same week number
 * one year earlier.
 */
package com.quaratec.base.utils;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Day, week and month comparisons follow the device's time zone and tell years apart.
 */
public class DateUtilsTest {

    @Test
    public void comparesLocalDaysAndTellsYearsApart() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(2024, Calendar.MARCH, 15, 7, 0, 0);
            long morning = cal.getTimeInMillis();
            cal.set(Calendar.HOUR_OF_DAY, 9);
            // 07:00 and 09:00 at UTC+8 fall on two UTC days
            assertTrue(DateUtils.isSameDate(morning, cal.getTimeInMillis()));
            cal.add(Calendar.DAY_OF_MONTH, 1);
            assertFalse(DateUtils.isSameDate(morning, cal.getTimeInMillis()));

            // The calendar now stands on 16 March 2023. It shares its month number with 15 March
            // 2024, so both month checks pass only if the year is compared too.
            cal.add(Calendar.YEAR, -1);
            assertFalse(DateUtils.isSameMonth(morning, cal.getTimeInMillis()));
            assertFalse(DateUtils.isCurrentMonth(morning, cal.getTimeInMillis()));

            Calendar now = Calendar.getInstance();
            Calendar lastYear = Calendar.getInstance();
            lastYear.add(Calendar.YEAR, -1);
            // The week number is kept but the year differs, so a week-only comparison would
            // wrongly report the current week.
            lastYear.set(Calendar.WEEK_OF_YEAR, now.get(Calendar.WEEK_OF_YEAR));
            assertTrue(DateUtils.isCurrWeek(now.getTimeInMillis()));
            assertFalse(DateUtils.isCurrWeek(lastYear.getTimeInMillis()));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
