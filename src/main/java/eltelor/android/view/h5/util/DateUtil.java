/*
 * Date helpers that use the device clock and default time zone.
 */
package eltelor.android.view.h5.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：本机当前时间、格式化、是否今天
 */
public class DateUtil {

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    public static String format(Date date, String pattern) {
        // Each call builds its own SimpleDateFormat, so threads never share one; Locale.CHINA
        // fixes month and weekday names.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * millis 为毫秒时间戳字符串，判断是否是今天
     */
    public static boolean isToday(String millis) {
        try {
            Calendar then = getCalendar();
            // A null, blank or non-numeric string throws and ends as false.
            then.setTimeInMillis(Long.parseLong(millis.trim()));
            Calendar now = getCalendar();
            // Year and day of year are compared in the device time zone: a timestamp from 23:59
            // yesterday has a day of year one lower and gives false.
            return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        } catch (Exception e) {
            return false;
        }
    }
}
