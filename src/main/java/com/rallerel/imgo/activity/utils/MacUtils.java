/*
 * Builds a lowercase, colon-separated MAC string from the first network interface that reports a
 * hardware address, or returns "" when none does or enumeration fails.
 */
package com.rallerel.imgo.activity.utils;

import java.net.NetworkInterface;
import java.util.Collections;

public class MacUtils {
    /**
     * 第一块有硬件地址的网卡的 MAC, 没有时为空字符串
     */
    public static String getMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Interfaces such as loopback report a null or empty address and are skipped.
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // b & 0xff maps the signed byte into 0–255, so byte -1 prints as "ff"; a colon
                    // is added before every byte except the first, giving e.g.
                    // "0a:1b:2c:3d:4e:5f".
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
