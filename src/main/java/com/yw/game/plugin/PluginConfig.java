/*
 * Holds constant names, paths and suffixes for plugin files and activities, plus a static table
 * that numbers the two default plugins.
 */
package com.yw.game.plugin;

import java.util.HashMap;

/**
 * 插件配置文件
 */
public class PluginConfig {
    public static final String PLUGINWEB_MAINIFEST_FILE = "assets/ywgameplugin.meta";
    public static final String EXP_PLUG_PREFIX = "ywgameplugin";
    public static final String PLUGIN_REAL_ACTIVITY = "realActivity";
    public static final String PLUGIN_ACTIVITY_FOR_STANDARD = "com.qidian.qdgamesdk.ui.menu.MenuRootActivity";
    public static final String PLUGIN_SUFF = ".apk";
    public static final String PLUGIN_JAR_SUFF = ".jar";
    public static final String PLUGIN_INSTALLED_INFO_PATH = "ywgameplugin_installinfo";//安装插件时保存本地的信息

    //默认插件（使用okhttp）
    public static final String YWGAMEPLUGIN_SDK = "ywgameplugin_sdk";
    //默认插件（不使用okhttp）
    public static final String YWGAMEPLUGIN_SDK_NO_OKHTTP = "ywgameplugin_sdk_no_okhttp";

    //默认插件列表
    public static HashMap<String, Integer> mDefaultList = new HashMap<String, Integer>();

    static {
        // The okhttp plugin maps to 0 and the plugin without okhttp to 1; a HashMap keeps no order
        // among its entries.
        mDefaultList.put(YWGAMEPLUGIN_SDK, 0);
        mDefaultList.put(YWGAMEPLUGIN_SDK_NO_OKHTTP, 1);
    }

}
