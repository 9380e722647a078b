package com.mirotia.framework.util;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * 
 * @description Provides utility functions for working with dates.
 * 
 * @precondition None
 * 
 * @warning None
 */
public class DateFormatter 
{
    /**
     * Names come from the default locale at class load and do not follow later locale changes.
     */
    private static DateFormatSymbols DATE_FORMAT_SYMBOLS = new DateFormatSymbols();
    private static String[] MONTH_SHORT_NAMES = DATE_FORMAT_SYMBOLS.getShortMonths();
    private static String[] MONTH_NAMES = DATE_FORMAT_SYMBOLS.getMonths();
    private static String[] WEEKDAY_NAMES = DATE_FORMAT_SYMBOLS.getWeekdays();
    private static String[] WEEKDAY_SHORT_NAMES = DATE_FORMAT_SYMBOLS.getShortWeekdays();
    
    /**
     * Gets the label representing a given month index
     * @param month The month to retrieve the label for (e.g. 1 to 12)
     * @return String The label representing the given month
     */
    public static final String getMonthShortName(final int month)
    {
        // Callers pass Calendar.MONTH + 1, since Calendar months start at 0. Values outside 1..12
        // fall back to index 0, which is January's name.
        final int index = (month >= 1 && month <= 12) ? month - 1 : 0;
        return MONTH_SHORT_NAMES[index];
    }
    
    /**
     * Gets the (long) label representing a given month index
     * @param month The month to retrieve the label for (e.g. 1 to 12)
     * @return String The label representing the given month
     */
    public static final String getMonthName(final int month)
    {
        final int index = (month >= 1 && month <= 12) ? month - 1 : 0;
        return MONTH_NAMES[index];
    }
    
    /**
     * Gets the label for the given weekday
     * @param weekday The weekday to get the name of, one greater than its Calendar.DAY_OF_WEEK value
     *                (e.g. Sunday = Calendar.SUNDAY + 1...)
     * @return String The label for the given weekday
     */
    public static final String getWeekdayName(final int weekday)
    {
        // getWeekdays() is indexed by Calendar.DAY_OF_WEEK values, so weekday - 1 lands on them.
        // Example: Sunday passed as 2 reads index 1, and Saturday passed as 8 reads index 7.
        final int index = (weekday >= 1 && weekday <= 8) ? weekday - 1 : 0;
        return WEEKDAY_NAMES[index];
    }
    
    /**
     * Gets the short label for the given weekday
     * @param weekday The weekday to get the name of, one greater than its Calendar.DAY_OF_WEEK value
     *                (e.g. Sunday = Calendar.SUNDAY + 1...)
     * @return String The label for the given weekday
     */
    public static final String getWeekdayShortName(final int weekday)
    {
        final int index = (weekday >= 1 && weekday <= 8) ? weekday - 1 : 0;
        return WEEKDAY_SHORT_NAMES[index];
    }
    
    /**
     * Creates a formatted string representing the given date and time
     * Example: Sep 3, 2012 3:24 PM
     *          Nov 25, 1970 8:08 AM
     * @param d The date to format
     * @return A formatted string representing the given date
     */
    public static String formatDateAndTime(final Calendar d)
    {
        if(d == null)
        {
            return "?";
        }
        // Example: 3 Sep 2012 15:24 gives "Sep 3, 2012 3:24 PM".
        String result = getMonthShortName(d.get(Calendar.MONTH) + 1) + " " + d.get(Calendar.DAY_OF_MONTH) + ", " + d.get(Calendar.YEAR) + " ";
        
        // Calendar.HOUR runs 0..11, so midnight and noon read 0 and are shown as 12.
        final int hr = d.get(Calendar.HOUR);
        result += (hr == 0 ? 12 : hr) + ":" + Utility.formatTimeValue(d.get(Calendar.MINUTE), 2) + " " + (d.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
        
        return result;
    }
    
    /**
     * Creates a formatted string representing the given date using the given date format.
     * The date format may take the form of:
     *  1/31/2012 (if dateFormat == DateFormat.MONTH_DAY_YEAR)
     *  2012/1/31 (if dateFormat == DateFormat.YEAR_MONTH_DAY)
     *  31/1/2012 (if dateFormat == DateFormat.DAY_MONTH_YEAR)
     * @param date The date to format
     * @param dateFormat Specifies the format for the date to be used
     * @return A formatted string representing the given date
     */
    public static final String formatDateNumbers(final Calendar date, final DateFormat dateFormat)
    {
        // date must not be null. Unlike the other formatters, there is no "?" fallback. Any format
        // other than the two tested here gives month/day/year.
        return (dateFormat == DateFormat.YEAR_MONTH_DAY) ? date.get(Calendar.YEAR) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.DAY_OF_MONTH) :
                    (dateFormat == DateFormat.DAY_MONTH_YEAR) ? date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.YEAR) : 
                                                                    (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.DAY_OF_MONTH) + "/" + date.get(Calendar.YEAR);
    }
    
    /**
     * Creates a formatted string representing the given date
     * Example: Sep 3, 2012
     *          Nov 25, 1970
     * @param d The date to format
     * @return A formatted string representing the given date
     */
    public static final String formatDateSimple(final Calendar d)
    {
        if(d == null)
        {
            return "?";
        }
        return getMonthShortName(d.get(Calendar.MONTH) + 1) + " " + d.get(Calendar.DAY_OF_MONTH) + ", " + d.get(Calendar.YEAR);
    }
    
    /**
     * Creates a formatted string representing the given date
     * Example: September 3, 2012
     *          November 25, 1970
     * @param d The date to format
     * @return A formatted string representing the given date
     */
    public static final String formatDateSimpleLong(final Calendar d)
    {
        if(d == null)
        {
            return "?";
        }
        return getMonthName(d.get(Calendar.MONTH) + 1) + " " + d.get(Calendar.DAY_OF_MONTH) + ", " + d.get(Calendar.YEAR);
    }

    /**
     * Creates a formatted string representing the given date in a user-friendly format
     * Example: "3:14 PM"
     *          "Yesterday"
     *          "Monday"
     *          or "January 14, 2012"
     * @param date The date to format in a user-friendly format
     * @param alwaysIncludeTime If true, always include the date and time; otherwise, do not
     * @return A formatted string representing the given date
     */
    public static final String formatDate(final Calendar date, final boolean alwaysIncludeTime)
    {
        if(date == null)
        {
            return "?";
        }
        
        final Calendar today = Calendar.getInstance();
        // Checks run in this order: today gives the time, then yesterday, then weekday name, then
        // the full date.
        if(isSameDay(today, date))
        {
            int hr = date.get(Calendar.HOUR);
            if (hr == 0)
            {
                hr = 12;
            }
            return hr + ":" + Utility.formatTimeValue(date.get(Calendar.MINUTE), 2) + " " + (date.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
        } 
        else if(isYesterday(today, date))
        {
            return "Yesterday";
        }
        else if(isWithinAWeek(today, date))
        {
            // Within the last six days, a weekday name is used only when its DAY_OF_WEEK is
            // earlier than today's. Example: today Wednesday (4) and a date on Monday (2) gives
            // "Monday", while last Thursday (5) gives the full date.
            return date.get(Calendar.DAY_OF_WEEK) < today.get(Calendar.DAY_OF_WEEK) ? getWeekdayName(date.get(Calendar.DAY_OF_WEEK) + 1) : alwaysIncludeTime ? formatDateAndTime(date) : formatDateSimpleLong(date);
        }
        else
        {
            return alwaysIncludeTime ? formatDateAndTime(date) : formatDateSimpleLong(date);
        }
    }
    
    /**
     * Indicates whether or not the given dates are for the same day
     * @param d1 The first date
     * @param d2 The second date
     * @return true if the given dates are for the same day; otherwise, false;
     */
    private static boolean isSameDay(final Calendar d1, final Calendar d2)
    {
        return (d1.get(Calendar.DAY_OF_YEAR) == d2.get(Calendar.DAY_OF_YEAR)) && (d1.get(Calendar.YEAR) == d2.get(Calendar.YEAR));
    }
    
    /**
     * Indicates whether or not the given dates are for yesterday and today respectively
     * @param today Todays date
     * @param test The date to test to determine if it occurs yesterday
     * @return true if the test date occurs yesterday; otherwise, false;
     */
    private static boolean isYesterday(final Calendar today, final Calendar test)
    {
        // Only the day-of-year and the year are compared. Example: day 40 is yesterday for day 41
        // of the same year.
        return (today.get(Calendar.DAY_OF_YEAR) - 1 == test.get(Calendar.DAY_OF_YEAR)) && (today.get(Calendar.YEAR) == test.get(Calendar.YEAR));
    }
    
    /**
     * Indicates whether or not the given test date occurs in the past week (starting from now)
     * @param today Todays date
     * @param test The date to test to determine if it occurs in the past week
     * @return true if the test date occurs in the past week; otherwise, false;
     */
    private static boolean isWithinAWeek(final Calendar today, final Calendar test)
    {
        // The week runs from the start of the day six days back up to now, across a year's end
        // too. Example: day 41 against day 35 gives 6, which counts as within a week, while a
        // later date or one from a past year outside those days does not.
        final Calendar weekStart = (Calendar)today.clone();
        weekStart.add(Calendar.DAY_OF_YEAR, -6);
        return !test.after(today) && (test.after(weekStart) || isSameDay(weekStart, test));
    }
}
