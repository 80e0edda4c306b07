package com.gardevex.baselibrary.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 描述：时间相关的util
 */
public class TimeUtil {
    //一天的毫秒数
    public static final long ONE_DAY_TIME = 24*60*60*1000;
    //一个小时的毫秒数
    public static final long ONE_HOUR_TIME = 60*60*1000;
    //以国内时区为准，时间初始化的毫秒差距值，即刚初始化时间的毫秒值
    public static final long TIME_INIT_HOUR = 24/3*60*60*1000;
    /**
     *  日期类型
     * */
    public static final String DATE_PATTERN_FULL = "yyyy-MM-dd";
    /**
     *  时间类型
     * */
    public static final String TIME_PATTERN_FULL = "yyyy-MM-dd HH:mm";

    /**
     * 共用的日期格式化器，使用前重新设置格式
     */
    public static SimpleDateFormat formatter = new SimpleDateFormat();


    /**
     * 获取指定时间（此刻上还差n个小时）
     * @param hour 小时数
     * @return 返回此刻上差几个几个小时的时间值（单位秒）
     */
    public static long getAssignTime(int hour){
        // The result is in seconds, not milliseconds; hour*3600 is int arithmetic and overflows
        // past roughly 596,523 hours.
        return System.currentTimeMillis()/1000+hour*60*60;
    }

    /**
     * 获取当前系统时间字符串(固定Format格式：yyyy-MM-dd HH:mm)
     * @return 时间字符串
     */
    public static String getSyatemTimeText() {
        return getSyatemTimeText(TIME_PATTERN_FULL);
    }

    /**
     * 获取当前系统日期字符串(固定Format格式：yyyy-MM-dd)
     * @return 日期字符串
     */
    public static String getSyatemDateText() {
        return getSyatemTimeText(DATE_PATTERN_FULL);
    }


    /**
     * 将当前的日期，格式化成字符串日期
     * @param pattern
     * @return
     */
    public static synchronized String getSyatemTimeText(String pattern) {
        Date date = new Date();
        formatter.applyPattern(pattern);
        return formatter.format(date);
    }

    /**
     * 转换到毫秒时间戳(固定Format格式：yyyy-MM-dd HH:mm)
     * @param timeStr 时间字符串
     * @return 毫秒时间戳
     */
    public static synchronized long formatTimeConvertMsec(String timeStr) {
        if (timeStr == null || (timeStr.isEmpty())) {
            // Null or empty input, or text that fails to parse, gives 0, which reads as the epoch
            // instant.
            return 0;
        } else {
            long time = 0;
            formatter.applyPattern(TIME_PATTERN_FULL);
            try {
                Date date = formatter.parse(timeStr);
                time = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return time;
        }
    }

    /**
     * 按指定格式转换到毫秒时间戳
     * @param pattern 时间格式
     * @param timeStr 时间字符串
     * @return 毫秒时间戳
     */
    public static synchronized long formatTimeConvertMsec(String pattern, String timeStr) {
        long time = 0;
        formatter.applyPattern(pattern);
        try {
            Date date = formatter.parse(timeStr);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 转换到毫秒时间戳(固定Format格式：yyyy-MM-dd)
     * @param dateStr 日期字符串
     * @return 毫秒时间戳
     */
    public static synchronized long formatDateConvertMsec(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return 0;
        } else {
            long time = 0;
            formatter.applyPattern(DATE_PATTERN_FULL);
            try {
                Date date = formatter.parse(dateStr);
                time = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return time;
        }
    }

    /**
     * 转换到俩种格式
     * @param msec 毫秒时间戳
     * @return 日期或时间字符串
     */
    public static String formatMsecConvertTime(long msec) {
        return formatMsecConvertTime(TIME_PATTERN_FULL, msec);
    }

    /**
     * 转换到俩种格式
     * @param msec 毫秒时间戳
     * @param pattern 日期格式
     * @return 日期或时间字符串
     */
    public static synchronized String formatMsecConvertTime(String pattern, long msec) {
        return formatDateConvertTime(pattern, new Date(msec));
    }

    /**
     * 转换到俩种格式
     * @param date 日期
     * @param pattern 日期格式
     * @return 日期或时间字符串
     */
    public static synchronized String formatDateConvertTime(String pattern, Date date) {
        formatter.applyPattern(pattern);
        return formatter.format(date);
    }


    /**
     * 获取时间格式的当前系统的昨天
     * @return
     */
    public static String getYesterdayDate() {
        // Goes from today's midnight in the default time zone minus 24h, then formats with the
        // "yyyy-MM-dd HH:mm" pattern, so the time part is shown too.
        return formatMsecConvertTime(formatDateConvertMsec(getSyatemDateText()) - ONE_DAY_TIME);
    }

    /**
     * 获取当前时间的明天
     * @return
     */
    public static String getTomorrowDate() {
        return formatMsecConvertTime(formatDateConvertMsec(getSyatemDateText()) + ONE_DAY_TIME);
    }

    /**
     * 获取本周周一的日期字符串(yyyy-MM-dd)
     * @return
     */
    public static synchronized String getThisWeekMonday() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // The first day must be Monday before DAY_OF_WEEK is set, so that a Sunday resolves to the
        // Monday before it rather than the one after.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        formatter.applyPattern(DATE_PATTERN_FULL);
        return formatter.format(calendar.getTime());
    }


    /**
     * 返回相对本月增加(减少)月份数的月首，0表示本月，1表示下月，-1表示上月，以此类推,为日期
     * @param pattern
     * @param monthChanged
     * @return
     */
    public static synchronized String getAppointMonthFirstDay(String pattern, int monthChanged) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, monthChanged);
        // The month is moved before the day is set to 1, so a shift from the 31st cannot spill
        // into a later month; the time of day is kept from now.
        calendar.set(Calendar.DATE, 1);
        formatter.applyPattern(pattern);
        return formatter.format(calendar.getTime());
    }

    /**
     * 返回相对本月增加(减少)月份数的月首，0表示本月，1表示下月，-1表示上月，以此类推,为日期
     * @param monthChanged
     * @return
     */
    public static String getAppointMonthFirstDay(int monthChanged) {
        return getAppointMonthFirstDay(DATE_PATTERN_FULL, monthChanged);
    }

    /**
     * 获取指定年月的首个月日期
     * @param year 年
     * @param month 月
     * @return 首个月 日期
     */
    public static synchronized String getAppointYearMonthFirstDay(int year, int month) {
        formatter.applyPattern(DATE_PATTERN_FULL);
        return formatter.format(getAppointYearMonthFirstDayTime(year, month));
    }

    /**
     * 获取指定年月首个月时间值
     * @param year 年
     * @param month 月
     * @return 首个月 毫秒值
     */
    public static synchronized long getAppointYearMonthFirstDayTime(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // Calendar months count from 0, so month 1 means January.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime().getTime();
    }

    /**
     * 获取指定年月的末月日期信息
     * @param year 年
     * @param month 月
     * @return 末月 日期
     */
    public static synchronized String getAppointYearMonthFinallyDay(int year, int month) {
        formatter.applyPattern(DATE_PATTERN_FULL);
        return formatter.format(getAppointYearMonthFinallyDayTime(year, month));
    }

    /**
     * 获取指定年月末月时间值
     * @param year 年
     * @param month 月
     * @return 末月 毫秒值
     */
    public static synchronized long getAppointYearMonthFinallyDayTime(int year, int month) {
        Calendar ca = Calendar.getInstance();
        ca.set(Calendar.YEAR, year);
        ca.set(Calendar.MONTH, month);
        // DATE -1 in month `month`, which is the next month in 1-based terms, lands two days
        // before that month starts; adding one day then gives the last day of the asked month,
        // e.g. month 2 of 2024 gives Feb 29.
        ca.set(Calendar.DATE, -1);
        return ca.getTime().getTime() + ONE_DAY_TIME;
    }

    /**
     *获取指定年的天数
     **/
    public static int getAppointYearDayCount(int year){
        // Gregorian rule: 2000 is leap, 1900 is not.
        return (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) ? 366:365;
    }

    /**
     * 获取指定时分的时间
     * @param hourAndMin  e.g. 02:20
     *      示例返回值 8400000 ,2个小时  20分钟
     */
    public static long getAppointHourMinuteTime(String hourAndMin){
        String[] temp = hourAndMin.split(":");
        // "02:20" gives 2*3600000 + 20*60000 = 8400000; a string without ":" throws.
        return (long) (Integer.valueOf(temp[0])* 1000 * 60 * 60) + Integer.valueOf(temp[1])*1000 * 60;
    }

    /**
     * 返回指定年月月份的总天数
     * @param year 指定年份
     * @param month 指定月份
     */
    public static int getAppointYearMonthDayCount(int year,int month){
        String first_day = getAppointYearMonthFirstDay(year, month);
        String last_day = getAppointYearMonthFinallyDay(year, month);
        // The difference between the first and last midnight in days, rounded since a
        // daylight-saving shift makes it an hour off, plus one counts both ends, e.g. 30 + 1 = 31
        // for January.
        return (int) (Math.round((double) (formatDateConvertMsec(last_day)-formatDateConvertMsec(first_day))/ONE_DAY_TIME) + 1) ;
    }

    /**
     * 返回指定年月月份的总天数
     * @param month 指定月份
     */
    public static int getAppointDateDayCount(String month){
        String[] yearAndMonth = month.split("-");
        return getAppointYearMonthDayCount(Integer.valueOf(yearAndMonth[0]),Integer.valueOf(yearAndMonth[1]));
    }

    /**
     * 返回指定月份包括日期拼合的时间的月份总天数
     * @param month 指定月份，既日期中大于当月1号的时间
     */
    public static int getAppointDateDayCount(long month){
        return getAppointDateDayCount(formatMsecConvertTime(month));
    }



    /**
     * 获取指定时间一周的开始时间
     * @param date
     * @return
     */
    public static long getSpecifyDateStartWeek(Date date){
        Calendar defaultCalendar = Calendar.getInstance();
        defaultCalendar.setTime(date);

        int currentDay = defaultCalendar.get(Calendar.DAY_OF_WEEK); // 获得是一个星期的第几天
        // Sunday is moved back into the Monday-based week it belongs to before the offset is
        // worked out, so it maps to the Monday six days earlier.
        if (Calendar.SUNDAY == currentDay) { // 当前是周日，在往前推一天算出周一
            defaultCalendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        defaultCalendar.setFirstDayOfWeek(Calendar.MONDAY);	  // 以周一为一周的起始时间
        int dayOfWeek = defaultCalendar.get(Calendar.DAY_OF_WEEK);
        // firstDayOfWeek (MONDAY=2) minus the current day is zero or negative, so this always
        // steps back to Monday and keeps the time of day.
        defaultCalendar.add(Calendar.DAY_OF_MONTH, defaultCalendar.getFirstDayOfWeek() - dayOfWeek);  // 获取本周一的时间(注意因为是以周一为一周的起始时间)

        return defaultCalendar.getTime().getTime();
    }


    /**
     * 把毫秒拆分成几时分秒的数组形式返回
     * @param msec
     * @return
     */
    public static int[] convertTimeToHours(long msec){
        int hour = (int) (msec/ TimeUtil.ONE_HOUR_TIME);
        // The next lines split the rest of the hour into minutes and seconds, e.g. 3725000 gives
        // {1, 2, 5}.
        int msecInHour = (int) (msec% TimeUtil.ONE_HOUR_TIME);
        int time [] = new int[3];
        time[0] = hour;
        time[1] = msecInHour / 1000 / 60;
        time[2] = msecInHour % (60 * 1000) / 1000 ;
        return time;
    }
}
