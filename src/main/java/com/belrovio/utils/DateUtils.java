package com.belrovio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String formatDateTime(Date date, String pattern) {
        // A new SimpleDateFormat per call, because SimpleDateFormat is not thread-safe; it uses
        // the default locale and time zone.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String todayYyyyMmDd() {
        return formatDateTime(new Date(), "yyyyMMdd");
    }

    /**
     * Short relative time for a "yyyy-MM-dd HH:mm:ss" string: 刚刚, x分钟前, x小时前, x天前, or the
     * date itself after a week; "" for null, the input itself if it does not parse.
     */
    public static String formatDateDistStrSimple(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
        } catch (ParseException e) {
            return dateTime;
        }
        // 90 minutes ago gives "1小时前"; 3000 minutes gives 3000 / 1440 = "2天前". A future time makes
        // minutes negative, which gives "刚刚".
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        if (minutes < 7 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        // The first 10 characters, "yyyy-MM-dd".
        return dateTime.substring(0, 10);
    }
}
