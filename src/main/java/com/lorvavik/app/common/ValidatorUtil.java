/*
 * Validates input against regular expressions that must match the whole string, and treats null as
 * invalid. Each pattern needs at least one character, so an empty string fails all three checks.
 */
package com.lorvavik.app.common;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidatorUtil {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");
    /**
     * Only ASCII letters and digits are allowed, and no length limit is set.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]+$");

    /**
     * 手机号：11 位，1 开头，第二位 3-9
     */
    public static boolean checkMobiles(String mobiles) {
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }

    /**
     * 只含数字
     */
    public static boolean checkNumber(String number) {
        return number != null && NUMBER.matcher(number).matches();
    }

    /**
     * 密码只含数字或字母
     */
    public static boolean checkPassword(String pwd) {
        return pwd != null && PASSWORD.matcher(pwd).matches();
    }
}
