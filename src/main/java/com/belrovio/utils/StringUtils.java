/*
 * Number and time formatting helpers: half-up rounding through BigDecimal, money text with two
 * decimals, epoch seconds to a date string, and seconds to Chinese duration text.
 */
package com.belrovio.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringUtils {
    /**
     * Rounds half up to two places; for example 2.345 becomes 2.35.
     */
    public static double formatDouble2Decimal4S5R(double value) {
        return round( value, 2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     *   保留两位小数
     * @param value
     * @return
     */
     public static String formatMoney2Decimal(double value) {
        double money = round( value, 2, BigDecimal.ROUND_HALF_UP);
        // Converting the double to text drops trailing zeros, so the padding below restores two
        // decimals; 3.5 gives "3.5" and then "3.50", and 3.0 gives "3.0" and then "3.00".
        String result = "" + money;
        int i = result.indexOf(".");
        if (i == -1) {
            result = result + ".00";
        } else if (result.substring(i).length() < 3) {
            result = result + "0";
        }
        return result;
    }

    /**
     * @param value     数值
     * @param scale     保留的小数点位
     * @param roundType 舍入的方式 ,例如 BigDecimal.ROUND_HALF_UP 四舍五入
     * @return
     */
    public static double round(double value, int scale, int roundType) {
        // valueOf goes through the double's shortest decimal text, so 2.345 is rounded as the
        // decimal 2.345 rather than its slightly smaller binary value.
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        return bigDecimal.setScale(scale, roundType).doubleValue();
    }


    /**
     * 秒转换为时间格式
     *
     * @param second
     * @return
     */
    public static String secondToDate(long second, String patten) {
        // Seconds are turned into milliseconds, and the result uses the default time zone and
        // locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(second * 1000);
        Date date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(patten);
        return simpleDateFormat.format(date);
    }


    /**
     * 秒转换为时长格式
     *
     * @param second
     * @return
     */
    public static String secondToTime(long second) {
        // For example 90061 seconds splits into 1 day, 1 hour, 1 minute and 1 second, giving
        // "1天，1小时，1分，1秒"; the day part is left out when it is zero.
        long days = second / 86400;      //转换天数
        second = second % 86400;        //剩余秒数
        long hours = second / 3600;      //转换小时
        second = second % 3600;         //剩余秒数
        long minutes = second / 60;      //转换分钟
        second = second % 60;         //剩余秒数
        String result;
        if (0 < days) {
            result = days + "天，" + hours + "小时，" + minutes + "分，" + second + "秒";
        } else {
            result = hours + "小时，" + minutes + "分，" + second + "秒";
        }
        return result;
    }

    /**
     * 将 X天Y小时Z分T秒 --> X天Y小时Z分
     *
     * @param second
     * @return
     */
    public static String secondToTimeCutMins(long second) {
        // Cuts just after the first "分", so 90061 seconds gives "1天，1小时，1分".
        String time = secondToTime(second);
        int end = time.indexOf("分") + 1;
        return time.substring(0, end);//[start,end)
    }

}
