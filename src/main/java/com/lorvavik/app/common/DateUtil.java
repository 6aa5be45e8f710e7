/*
 * Formats a date with the given SimpleDateFormat pattern, creating a new formatter on every call.
 */
package com.lorvavik.app.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtil {

    public static String dateToString(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
