// Stand-in for the functional-test platform's date helpers (no part holds the platform).
package com.eviware.soapui.support;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String formatExtraFull(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
    }

    public static Date getYesterday() {
        return daysAgo(1);
    }

    public static Date getDateWeekAgo() {
        return daysAgo(7);
    }

    public static Date getDateMonthAgo() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        return calendar.getTime();
    }

    public static boolean isTodayDay(Date date) {
        return sameDay(date, new Date());
    }

    public static boolean isYesterdayDay(Date date) {
        return sameDay(date, getYesterday());
    }

    public static Date convertLocalDateToDate(LocalDate localDate) {
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar.getTime();
    }

    private static boolean sameDay(Date a, Date b) {
        return formatDate(a).equals(formatDate(b));
    }
}
