/*
 * Collects string helpers: null and empty checks, date text that shows only the time for dates on
 * the current day, stack-trace text for logging, lookups of app string and boolean resources
 * through DatingAppApplication, and a lenient integer parse. The resource-based methods need the
 * application instance and context to be available.
 */
package com.telvelin.cecommon.utils;

import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    public static final String Empty = "";
    /**
     * Both formatters are shared static instances, created with the default locale when the class
     * loads.
     */
    static SimpleDateFormat todayFormatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    static SimpleDateFormat otherDayFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Returns true for null, for empty text, or for text equal to the not_edit string resource.
     */
    public static boolean isNotEdit(String s) {
        return isNullOrEmpty(s) || s.equals(getString(R.string.not_edit));
    }

    public static String getDateDescription(Date d) {
        Date now = new Date();
        // Compares the year, month and day fields in the default time zone; any time earlier on
        // the same day is shown with the "hh:mm a" pattern, and any other day with the full
        // pattern.
        boolean isToday = d.getYear() == now.getYear() && d.getMonth() == now.getMonth() && d.getDate() == now.getDate();
        return isToday ? todayFormatter.format(d) : otherDayFormatter.format(d);
    }

    /***
     * 获取异常信息字符串
     *
     * @param t
     *          Throwble
     * @return
     *           异常信息字符串
     */
    public static String getStackTraceString(Throwable t) {
        // A null throwable gives the text "null"; otherwise the result is the message, then a
        // newline, then the full printed trace.
        String s = "null";
        if (t != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            s = t.getMessage() + '\n' + sw.toString();
        }
        return s;
    }

    /***
     * 获取异常信息字符串
     *
     * @param t
     *          Throwble
     * @return
     *           异常信息字符串
     */
    public static String getMessage(Throwable t) {
        String s = "null";
        if (t != null) {
            s = t.getMessage();
        }
        return s;
    }

    public static String empty() {
        return Empty;
    }

    public static String notEdit() {
        return DatingAppApplication.getAppContext().getString(R.string.not_edit);
    }

    public static String noPreference() {
        return StringUtil.getString(R.string.not_limit);
    }

    /**
     * Resolves the name among the app package's "string" resources; an unknown name gives
     * identifier 0, and getString then throws Resources.NotFoundException.
     */
    public static String getResourceFromName(String name) {
        return DatingAppApplication.getInstance().getString(DatingAppApplication.getAppContext().getResources().getIdentifier(name, "string", DatingAppApplication.getAppContext().getPackageName()));
    }

    public static String getString(int i) {
        return DatingAppApplication.getInstance().getString(i);
    }

    public static boolean getBoolean(int i) {
        return DatingAppApplication.getInstance().getResources().getBoolean(i);
    }

    /**
     * Null, empty, non-numeric or out-of-range input returns 0, so "abc" and "0" both give 0,
     * while "42" gives 42.
     */
    public static int tryParseInt(String s) {
        int i = 0;
        try {
            i = Integer.parseInt(s);
        } catch (Exception ignored) {
        }
        return i;
    }
}
