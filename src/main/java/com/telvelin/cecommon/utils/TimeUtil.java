/*
 * Formats and parses Dates with fixed patterns held in shared static formatter fields, each paired
 * with a getter method, and max picks the later of two dates.
 */
package com.telvelin.cecommon.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /**
     * Returns d2 when the two dates are equal; a null argument throws NullPointerException.
     */
    public static Date max(Date d1, Date d2) {
        return d1.compareTo(d2) > 0 ? d1 : d2;
    }

    /**
     * Uses the locale's short date style, unlike the fixed patterns that follow.
     */
    public static final DateFormat shortDate = DateFormat.getDateInstance(DateFormat.SHORT);
    public static String getShortDate(Date d) {
        return shortDate.format(d);
    }

    /**
     * This pattern leaves out the year, so the text alone cannot place a date in a year.
     */
    public static final DateFormat fullTime = new SimpleDateFormat("MM-dd HH:mm:ss");
    public static String getFullTime(Date d) {
        return fullTime.format(d);
    }

    public static final DateFormat mmTime = new SimpleDateFormat("MM-dd HH:mm");
    public static String getMMTime(Date d) {
        return mmTime.format(d);
    }

    public static final DateFormat fullAllTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static String getFullAllTime(Date d) {
        return fullAllTime.format(d);
    }

    public static final DateFormat dashedDate = new SimpleDateFormat("yyyy-MM-dd");
    public static String getDashedDate(Date d) {
        return dashedDate.format(d);
    }

    public static final DateFormat dashedDateMMdd = new SimpleDateFormat("MM-dd");
    public static String getDashedDateMMdd(Date d) {
        return dashedDateMMdd.format(d);
    }

    /**
     * Parses only the yyyy-MM-dd form and throws ParseException when the start of the text does
     * not match it.
     */
    public static Date fromDashedDate(String dashedDateString) throws ParseException {
        return dashedDate.parse(dashedDateString);
    }
}
