/*
 * Formats, shifts and compares times with SimpleDateFormat and Calendar, using the default time
 * zone and locale. Each method builds its own formatter and calendar, so calls share no mutable
 * state apart from the public pattern fields. The offset and add methods catch their exceptions
 * and fall back to null, an empty string or 0, as noted at each method.
 */
package app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtil {
    private static final String TAG = "TimeUtil";
    /**
     * The pattern fields are public and not final, so any caller can reassign one and change what
     * later calls such as formatDateOffsetDays produce. The _CN patterns embed literal characters
     * as Unicode escapes.
     */
    public static String FORMAT_MDHM_CN = "MM\u6708dd\u65e5HH\u65f6mm\u5206";
    public static String FORMAT_YMDHM_CN = "yyyy\u5e74MM\u6708dd\u65e5 HH:mm";
    public static String FORMAT_YMD_CN = "yyyy\u5e74MM\u6708dd\u65e5";
    public static String FORMAT_MD_CN = "MM\u6708dd\u65e5";
    public static String FORMAT_MONTH_CN = "MM\u6708";
    public static String FORMAT_HM_CN = "HH\u65f6mm\u5206";
    public static String FORMAT_YMDHMS_DASH = "yyyy-MM-dd HH:mm:ss";
    public static String FORMAT_YMDHM_DASH = "yyyy-MM-dd HH:mm";
    public static String FORMAT_YMDH_DASH = "yyyy-MM-dd HH";
    public static String FORMAT_YMD_DASH = "yyyy-MM-dd";
    public static String FORMAT_YEAR = "yyyy";
    public static String FORMAT_MD_SLASH = "MM/dd";
    public static String FORMAT_MONTH = "MM";
    public static String FORMAT_DAY = "dd";
    public static String FORMAT_HMS = "HH:mm:ss";
    public static String FORMAT_HOUR = "HH";
    //11:26
    public static String FORMAT_HM_DASH = "HH:mm";

    //2017-10
    public static String FORMAT_YM_DASH = "yyyy-MM";
    //10-11
    public static String FORMAT_MD_DASH = "MM-dd";
    //下午 11:26
    public static String FORMAT_AHM = "aHH:mm";

    //10-11 11:26
    public static String FORMAT_MDHM = "MM-dd HH:mm";
    //11 11
    public static String FORMAT_DH = "dd HH";
    //分秒
    public static String FORMAT_MS = "mm:ss";
    public static String FORMAT_YMD_WEEK_SLASH = "yyyy/MM/dd E";
    public static String FORMAT_YMD_SLASH = "yyyy/MM/dd";

    /**
     * @return 获得当前时间(s)
     */
    public static long currentTimeSeconds()
    {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * @return 获取系统时间(微秒)
     */
    public static Long currentTimeMicros()
    {
        // Milliseconds are scaled to microseconds and the sub-millisecond part of nanoTime is
        // added. For nanoTime 5,123,456,789 the base is 5,123,000,000 and differTime is 456,789 /
        // 1000 = 456.
        long currentTime = System.currentTimeMillis() * 1000;
        long currentNanoTime = System.nanoTime();
        long baseTime = currentNanoTime / 1000000 * 1000000;
        long differTime = (currentNanoTime - baseTime) / 1000;

        return currentTime + differTime;
    }

    /**
     * @param format 指定时间戳格式化字符串用来输出指定格式
     * @return 当前时间戳的固定格式化字符串
     */
    public static String formatNow(String format)
    {
        // A new formatter per call is used because SimpleDateFormat is not thread-safe. An invalid
        // pattern throws IllegalArgumentException to the caller.
        return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis()));
    }

    /**
     * 时间格式化
     */
    public static String formatTime(String format, long millis) {
        return new SimpleDateFormat(format).format(new Date(millis));
    }

    /**
     * @return 距离今天前后的日期
     */
    public static String formatDateOffsetDays(int intervalDate)
    {
        String endDate = null;
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_YMD_DASH);
            Calendar ca = new GregorianCalendar();
            // Shifts from the current moment, so -1 gives yesterday in yyyy-MM-dd. On failure the
            // method returns null, unlike the empty string from the other formatting methods.
            ca.add(Calendar.DATE, intervalDate);
            endDate = sdf.format(ca.getTime());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return endDate;
    }

    /**
     * 当前时间前后时间的毫秒值
     */
    public static long dateMillisOffsetDays(int intervalDate) {
        long millis = 0;
        try {
            Calendar ca = new GregorianCalendar();
            ca.add(Calendar.DATE, intervalDate);
            // The current time of day is kept, so an offset of 1 gives this moment tomorrow in
            // milliseconds. The result is 0 if the calendar work fails.
            millis = ca.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }

    public static String addDaysToDate(String date, int days){
        String strDate = "";
        try {
            Calendar calendar = Calendar.getInstance();
            DateFormat dateFormat = new SimpleDateFormat(FORMAT_YMD_DASH);
            // The input must start with a yyyy-MM-dd date. A parse failure is caught, and the
            // empty string is returned instead of a date.
            calendar.setTime(dateFormat.parse(date));
            calendar.add(Calendar.DAY_OF_MONTH, days);
            strDate = dateFormat.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * @return 距离今天前后的月
     */
    public static String formatMonthOffset(int intervalDate)
    {
        String endDate = "";
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_YM_DASH);
            Calendar ca = Calendar.getInstance();
            // Calendar.add clamps the day of month, so a one-month step from the 31st lands on the
            // last day of a shorter month. Only yyyy-MM is output.
            ca.add(Calendar.MONTH, intervalDate);
            endDate = sdf.format(ca.getTime());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return endDate;
    }

    /**
     * 当前时间前后若干月的毫秒值
     */
    public static long monthMillisOffset(int intervalDate) {
        long millis = 0;
        try {
            Calendar ca = Calendar.getInstance();
            ca.add(Calendar.MONTH, intervalDate);
            millis = ca.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }


    public static String addMonthsToDate(String date, int months) {
        String strDate = "";
        try {
            Calendar calendar = Calendar.getInstance();
            DateFormat dateFormat = new SimpleDateFormat(FORMAT_YM_DASH);
            // Parsing yyyy-MM leaves the day at the 1st, so adding months never meets the
            // month-end clamp. Failures give an empty string.
            calendar.setTime(dateFormat.parse(date));
            calendar.add(Calendar.MONTH, months);
            strDate = dateFormat.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }


    /**
     * 比较两个时间
     *
     * @param date   参照日期
     * @param time   被参照日期
     * @param format 指定的日期格式
     * @return 如果被参照日期不早于参照日期，则返回true；解析失败返回false
     */
    public static boolean isTimeNotBefore(String date, String time, String format)
    {
        long dateTimestamp;
        long timeTimestamp;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try
        {
            Date dateTime = sdf.parse(date);

            timeTimestamp = sdf.parse(time).getTime();
            dateTimestamp = dateTime.getTime();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        // Equal timestamps count as not before, so the same string in both arguments returns true.
        // A parse failure in either argument returns false, the same result as a time earlier than
        // date.
        return (timeTimestamp - dateTimestamp) >= 0;
    }
}
