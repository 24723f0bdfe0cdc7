/*
 * Lets an Activity inflate layouts and take its theme from the resources PluginManager holds for
 * the loaded plugin. attachBaseContext loads the PluginConfig.YWGAMEPLUGIN_SDK plugin whenever
 * PluginManager has no loaded-plugin map. getTheme returns the host theme unchanged while
 * PluginManager has no resources. Once they exist, it builds one plugin theme from a copy of the
 * host theme and caches it.
 */
package com.yw.game.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

/**
 * 让 Activity 使用插件的资源、主题和布局
 */
public class Helper {
    private Resources.Theme pluginTheme;

    /**
     * 布局使用插件资源
     */
    public Object getSystemService(Context context, Object service, String name) {
        // Only a layout inflater bound to a different context is cloned onto the given one, so
        // inflated views get that context; every other service is returned as passed.
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name) && service instanceof LayoutInflater
                && ((LayoutInflater) service).getContext() != context) {
            return ((LayoutInflater) service).cloneInContext(context);
        }
        return service;
    }

    /**
     * 进程重建后恢复的 Activity 没有已加载的插件时, 加载默认插件
     */
    public static void attachBaseContext(Context base, Activity activity) {
        // Tests the loaded-plugin map rather than the resources, so a load that succeeded but
        // failed to build resources does not trigger another load here.
        if (PluginManager.getLoadedPlugin() == null) {
            PluginManager.loadPlugin(PluginConfig.YWGAMEPLUGIN_SDK);
        }
    }

    /**
     * 插件资源上的主题
     */
    public Resources.Theme getTheme(Resources.Theme theme) {
        Resources resources = PluginManager.getResources();
        if (resources == null) {
            return theme;
        }
        // Created only on the first call with resources present; after that the cached theme is
        // returned even when a different host theme or newer plugin resources are passed in.
        if (pluginTheme == null) {
            pluginTheme = resources.newTheme();
            pluginTheme.setTo(theme);
        }
        return pluginTheme;
    }
}
