/*
 * Null-safe check of whether a string is exactly an 11-digit mobile number matching the pattern
 * below.
 */
package com.rallerel.imgo.activity.utils;

import java.util.regex.Pattern;

public class TelNumMatch {
    /**
     * Anchored with ^ and $, so surrounding spaces or a country prefix make the match fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否手机号: 1 开头, 第二位 3-9, 共 11 位数字
     */
    public static boolean isMobileNO(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }
}
