/*
 * Provides small string helpers: a blank check that treats whitespace-only text as empty, integer
 * parsing with a fallback value, case-insensitive suffix matching, and a relative "time ago" label
 * for a timestamp.
 */
package com.lorvavik.app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String input) {
        return input == null || input.trim().length() == 0;
    }

    public static int toInt(String str) {
        return toInt(str, 0);
    }

    public static int toInt(String str, int defValue) {
        try {
            // Any failure returns defValue, including a null str, which throws on trim.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * 以友好的方式显示时间（刚刚、N分钟前、N小时前、昨天、前天、N天前、日期）
     *
     * @param sdate yyyy-MM-dd HH:mm:ss
     */
    public static String friendly_time(String sdate) {
        if (isEmpty(sdate)) {
            return "";
        }
        Date time;
        try {
            // The text is parsed in the device's default time zone, and text that cannot be parsed
            // is returned unchanged.
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdate);
        } catch (ParseException e) {
            return sdate;
        }
        // A timestamp in the future gives a negative diff and so gets the first label.
        long diff = System.currentTimeMillis() - time.getTime();
        if (diff < 60000L) {
            return "刚刚";
        }
        if (diff < 3600000L) {
            return diff / 60000L + "分钟前";
        }
        Calendar then = Calendar.getInstance();
        then.setTime(time);
        Calendar today = Calendar.getInstance();
        // 按日历日相差的天数
        int days = 0;
        // Steps the timestamp forward one day at a time until it reaches today's calendar day,
        // counting the steps. For example, 23:00 yesterday checked at 01:00 today is only 2 hours
        // old but gives days 1. The count stops at 11, which falls through to the plain date.
        while (then.get(Calendar.YEAR) < today.get(Calendar.YEAR)
                || then.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR)) {
            then.add(Calendar.DAY_OF_YEAR, 1);
            if (++days > 10) {
                break;
            }
        }
        if (days == 0) {
            // The timestamp is on the same calendar day and at least an hour old, so whole hours
            // are shown.
            return diff / 3600000L + "小时前";
        } else if (days == 1) {
            return "昨天";
        } else if (days == 2) {
            return "前天";
        } else if (days <= 10) {
            return days + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(time);
    }

    /**
     * 路径是否以给定的后缀之一结尾（不分大小写）
     */
    public static boolean checkSuffix(String path, String[] suffixes) {
        if (isEmpty(path) || suffixes == null) {
            return false;
        }
        String lower = path.toLowerCase();
        for (String s : suffixes) {
            // Suffixes are given without the dot: "jpg" matches "A.JPG" but does not match "ajpg".
            if (lower.endsWith("." + s.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
