/*
 * Static helpers for device and app state: network connectivity, the local IPv4 address, this
 * app's version name, whether another package is installed, and launching a named component in
 * another app. Lookup failures return false or "" instead of throwing, but launching does not
 * catch anything.
 */
package com.rallerel.imgo.activity.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class AndroidTools {

    public static boolean isNetworkConnected(Context context) {
        // If the system service or the active network is missing, the method returns false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 本机第一个非回环 IPv4 地址, 没有时为空字符串
     */
    public static String getLocalIpAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the system enumerates them,
            // and the first non-loopback IPv4 address is returned; IPv6 addresses are skipped. Any
            // exception while enumerating ends in "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getVersionName(Context context) {
        try {
            // Returns "" if this app's own package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开另一个应用的页面
     */
    public static void JumpToAnathorApp(Context context, String packageName, String className, String action) {
        // Delegates with a null id, so no "id" extra is added.
        JumpToAnathorApp(context, packageName, className, action, null);
    }

    /**
     * 打开另一个应用的页面, id 作为 extra "id" 传入
     */
    public static void JumpToAnathorApp(Context context, String packageName, String className, String action, String id) {
        Intent intent = new Intent(action);
        intent.setComponent(new ComponentName(packageName, className));
        // NEW_TASK is needed when context is not an Activity, for example the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (id != null) {
            intent.putExtra("id", id);
        }
        // If the package or class does not exist, startActivity throws ActivityNotFoundException,
        // which is not caught here.
        context.startActivity(intent);
    }
}
