/*
 * Shared constants: the possible results of a phone-number format check, and a lookup from an
 * email domain to its webmail page.
 */
package com.rallerel.sdk.net;

import java.util.HashMap;
import java.util.Map;

public class MGSDKConstant {
    /** 电话号码格式检查结果 */
    public enum PhoneFormatError {
        /**
         * OK means the number passed; the other values say whether it failed on length or on
         * format.
         */
        OK, LENGTH_TOO_SHORT, LENGTH_TOO_LONG, FORMART_ERROR
    }

    /** 邮箱域名 -> 网页邮箱地址 */
    public static final Map<String, String> mailToURL = new HashMap<String, String>();

    static {
        // Keys are bare lowercase domains, so a lookup must pass the part after '@' in the same
        // form; unknown domains get null from get.
        mailToURL.put("qq.com", "https://mail.qq.com");
        mailToURL.put("163.com", "https://mail.163.com");
        mailToURL.put("126.com", "https://mail.126.com");
        mailToURL.put("sina.com", "https://mail.sina.com.cn");
        mailToURL.put("sohu.com", "https://mail.sohu.com");
        mailToURL.put("gmail.com", "https://mail.google.com");
    }
}
