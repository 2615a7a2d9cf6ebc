package com.pelvaro.pda.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具类
 *
 */
public class TimeUtils {
    /**
     * These formatters are shared and SimpleDateFormat is not thread-safe, so concurrent format or
     * parse calls can corrupt results.
     */
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT_MILE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS",
            Locale.getDefault());
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Unlike the formats above, these use the default locale. DATE_FORMAT_NORMAL and
     * DATE_FORMAT_NORMAL_YMDHMS have the same pattern.
     */
    public static final SimpleDateFormat DATE_FORMAT_NORMAL = new SimpleDateFormat("yyyyMMddHHmmss");
    public static final SimpleDateFormat DATE_FORMAT_NORMAL_YMD = new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat DATE_FORMAT_NORMAL_YMDHMS = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * 根据时间戳返回指定的格式日期
     *
     * @param timeInMillis
     * @param format
     * @return
     */
    public static String getTime(long timeInMillis, SimpleDateFormat format) {
        return format.format(new Date(timeInMillis));
    }

    /**
     * 根据时间戳返回指定的格式日期
     *
     * @param timeInMillis
     * @return
     */
    public static String getTime(long timeInMillis) {
        return getTime(timeInMillis, DEFAULT_DATE_FORMAT);
    }

    /**
     * 获得当前时间（毫秒）
     *
     * @return
     */
    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    /**
     * 获得当前时间
     *
     * @return 2014-09-06 03:53:59
     */
    public static String getCurrentTimeInString() {
        return getTime(getCurrentTimeInLong());
    }

    /**
     * 获得几天前的时间
     *
     * @param beforecount
     * @return
     */
    public static String getTimeBeforeDays(int beforecount) {
        final Calendar c = Calendar.getInstance();
        // A lenient Calendar rolls a day below 1 into earlier months. For example, March 3 minus 5
        // gives February 26 in a non-leap year. The time of day is kept.
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - beforecount);
        return getTime(c.getTimeInMillis());
    }

    /**
     * 获得几天前的时间
     *
     * @param beforecount
     * @return
     */
    public static long getTimeBeforeDaysLong(int beforecount) {
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - beforecount);
        return c.getTimeInMillis();
    }

    /**
     * 获得当前时间
     *
     * @return 2014-09-06
     */
    public static String getCurrentTimeInStringByDay() {
        return getTime(getCurrentTimeInLong(), DATE_FORMAT_DATE);
    }

    /**
     * 获得时间
     *
     * @param time
     * @return 2014-09-06
     */
    public static String getTimeInStringByDay(long time) {
        return getTime(time, DATE_FORMAT_DATE);
    }

    /**
     * 获得当前时间带毫秒
     *
     * @return
     */
    public static String getCurrentTimeWithMiles() {
        return getTime(getCurrentTimeInLong(), DEFAULT_DATE_FORMAT_MILE);
    }

    /**
     * 获得当前时间加上指定分钟数后的时间
     *
     * @return 2014-09-06 03:53:59
     */
    public static String getCurrentTimeInString(int mintue) {
        // This multiplies in long, so large minute counts do not overflow.
        return getTime(getCurrentTimeInLong() + mintue * 60L * 1000);
    }

    /**
     * 将时间字符串转为毫秒数
     *
     * @return
     * @throws Exception
     */
    public static Long getTimeInLong(String timeinstr) throws Exception {
        Date sd = DEFAULT_DATE_FORMAT.parse(timeinstr);
        return sd.getTime();

    }

    /**
     * 获得当前时间
     *
     * @param sdf
     * @return
     */
    public static String getCurrentTimeInString(SimpleDateFormat sdf) {
        return getTime(getCurrentTimeInLong(), sdf);
    }

    /**
     * 获取时间戳
     *
     * @param timeinstr
     * @return
     */
    public static long getTimeInMillis(String timeinstr) {
        Calendar calendar = Calendar.getInstance();
        String[] tmp = timeinstr.split(":");
        // If the ASCII colon does not split the string, this falls back to the full-width colon.
        if (tmp.length < 2) {
            tmp = timeinstr.split("：");
        }
        try {
            // With no minute part, the hour is set and then tmp[1] throws. The exception is
            // rethrown as an IllegalArgumentException. Milliseconds are never cleared. For
            // example, "22:30" gives today at 22:30:00 plus the current milliseconds.
            calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(tmp[0]));
            calendar.set(Calendar.MINUTE, Integer.valueOf(tmp[1]));
            calendar.set(Calendar.SECOND, 0);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid time: " + timeinstr, e);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * 获取时间为秒数
     *
     * @param timeinstr 22:00
     * @return
     * @throws Exception
     */
    public static long getTimeInSeconds(String timeinstr) throws Exception {
        String[] tmp = timeinstr.split(":");
        if (tmp.length < 2) {
            tmp = timeinstr.split("：");
        }
        // "22:00" gives 22*3600 = 79200. Any seconds part is ignored.
        return Integer.valueOf(tmp[0]) * 60 * 60 + Integer.valueOf(tmp[1]) * 60;
    }

    /**
     * 获得两个时间之间差别（秒）
     *
     * @param fromtime
     * @param totime
     * @return
     * @throws Exception
     */
    public static double getTimeInSecond(String fromtime, String totime) throws Exception {
        Date sd = DEFAULT_DATE_FORMAT.parse(fromtime);
        Date td = DEFAULT_DATE_FORMAT.parse(totime);
        // Long division truncates before widening to double, so 1999 ms gives 1.0.
        return (td.getTime() - sd.getTime()) / 1000;
    }

    /**
     * 获得指定时间与当前时间之间差别（秒）
     *
     * @param fromtime
     * @return
     * @throws Exception
     */
    public static double getTimeInSecond(String fromtime) throws Exception {
        Date sd = DEFAULT_DATE_FORMAT.parse(fromtime);
        Date td = new Date();

        return (td.getTime() - sd.getTime()) / 1000;
    }

    /***
     * 秒数加减
     * @param time
     * @param secCount
     * @return
     * @throws Exception
     */
    public static String getTime(String time, double secCount) throws Exception {
        Date sd = DEFAULT_DATE_FORMAT.parse(time);
        // The cast drops fractional milliseconds.
        return getTime((long) (sd.getTime() + secCount * 1000));
    }

    /***
     * 当前时间与指定时间之差（毫秒）
     * @param time1
     * @return
     * @throws Exception
     */
    public static Long getTempTime(Long time1) throws Exception {
        Long time2 = TimeUtils.getCurrentTimeInLong();
        return time2 - time1;
    }

    /**
     * 快速双击
     */
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click within 3000 ms of the last accepted click counts as fast. The timestamp updates
        // only on accepted clicks, so repeated fast clicks do not extend the window. A difference
        // of zero or less is accepted.
        if (0 < timeD && timeD < 3000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 特定日期格式转化成Calendar类型
     */
    public static Calendar parseDate(String strDate, SimpleDateFormat simpleDateFormat) {
        // On a parse failure, an IllegalArgumentException is thrown.
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = simpleDateFormat.parse(strDate);
            calendar.setTime(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid date: " + strDate, e);
        }
        return calendar;
    }

    /**
     * 获得增加的天后的时间
     * @param c
     * @param n
     * @return
     */
    public static long getAddDayDate(Calendar c, int n) {
        // The caller's Calendar is changed in place.
        c.add(Calendar.DAY_OF_YEAR, n);
        return c.getTimeInMillis();
    }

    /**
     * 获得增加的天后的时间
     * @param datestr
     * @param n
     * @return
     */
    public static String getPreOrNextDate(String datestr, int n) {
        return getTimeInStringByDay(getAddDayDate(parseDate(datestr, DATE_FORMAT_DATE), n));
    }
}
