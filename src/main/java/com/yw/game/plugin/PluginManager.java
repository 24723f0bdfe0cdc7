/*
 * Installs, loads and unloads plugin packages, and keeps the process-wide state they share: one
 * PluginClassLoader, a map of loaded ids to versions, and the Resources of the package loaded
 * last. Installation records each plugin's file path in SharedPreferences. Loading prefers that
 * path, falls back to copying the app's bundled default from assets, reads the package metadata
 * with PluginInfo, and registers the file with the class loader. The public static methods
 * synchronize on the class, so loads, clears and reads of this state do not interleave; the Plugin
 * instance methods do not.
 */
package com.yw.game.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import unnamed.PathUtil;
import unnamed.PluginClassLoader;
import unnamed.PluginInfo;
import unnamed.PluginResources;

/**
 * 插件的安装、加载和卸载
 */
public class PluginManager {
    private static final String TAG = "PluginManager";

    /**
     * Created on the first successful load and reused afterwards; plugins are added to and removed
     * from this one instance by id, and clearOldPlugin never discards it.
     */
    public static PluginClassLoader mNowClassLoader;

    /**
     * Plugin handles cached by id and never removed, so getPlugin returns the same instance for an
     * id for the life of the process.
     */
    private static final HashMap<String, Plugin> plugins = new HashMap<String, Plugin>();
    /**
     * Null until the first successful load and again after clearOldPlugin; Helper treats null as
     * nothing loaded.
     */
    private static HashMap<String, Integer> loadedPlugins;
    /**
     * Resources for the most recent loadPlugin only, so when several plugins are loaded, the
     * earlier ones' resources are not exposed; null when building them failed.
     */
    private static Resources resources;

    public static synchronized Plugin getPlugin(String pluginId) {
        Plugin plugin = plugins.get(pluginId);
        if (plugin == null) {
            plugin = new Plugin(pluginId);
            plugins.put(pluginId, plugin);
        }
        return plugin;
    }

    public static synchronized boolean isLoaded(String pluginId) {
        return loadedPlugins != null && loadedPlugins.containsKey(pluginId);
    }

    /**
     * 已加载的插件和版本, 没有时为null
     */
    public static synchronized HashMap<String, Integer> getLoadedPlugin() {
        return loadedPlugins;
    }

    public static synchronized Resources getResources() {
        return resources;
    }

    /**
     * 加载已安装的插件, 没有安装时加载应用自带的默认插件
     */
    public static synchronized boolean loadPlugin(String pluginId) {
        Plugin plugin = getPlugin(pluginId);
        String path = plugin.getInstalledPath();
        // A recorded file that is not a readable plugin package also falls back to the bundled
        // default, not only a missing install.
        PluginInfo info = path == null ? null : PluginInfo.read(path);
        if (info == null) {
            // copyDefault rewrites the default file from assets every time this fallback is taken.
            path = plugin.copyDefault();
            info = path == null ? null : PluginInfo.read(path);
        }
        if (info == null) {
            Log.e(TAG, pluginId + " 没有可加载的插件");
            return false;
        }
        Context context = PathUtil.getContext();
        // Optimized-dex directory shared by every plugin added to the loader.
        String optimizedDir = context.getDir("ywgameplugin_dex", Context.MODE_PRIVATE).getAbsolutePath();
        if (mNowClassLoader == null) {
            mNowClassLoader = new PluginClassLoader("", optimizedDir, null, PluginManager.class.getClassLoader());
        }
        mNowClassLoader.removePlugin(pluginId);
        mNowClassLoader.addPlugin(pluginId, path, optimizedDir, null);
        plugin.loadedInfo = info;
        if (loadedPlugins == null) {
            loadedPlugins = new HashMap<String, Integer>();
        }
        // A version that is not a plain integer makes parseInt throw out of loadPlugin after the
        // class loader and loadedInfo have changed but before loadedPlugins and resources are
        // updated.
        loadedPlugins.put(pluginId, Integer.parseInt(info.version));
        // Replaced on each load so it follows the latest package; a failed build leaves null, and
        // Helper then keeps host themes.
        resources = createResources(context, path);
        return true;
    }

    /**
     * 卸载已加载的插件
     */
    public static synchronized void clearOldPlugin() {
        // Removes every loaded id from the shared loader, but only when both exist; the loader
        // itself stays for the next load.
        if (loadedPlugins != null && mNowClassLoader != null) {
            for (String pluginId : loadedPlugins.keySet()) {
                mNowClassLoader.removePlugin(pluginId);
            }
        }
        // Plugin handles keep their loadedInfo, so getPluginInfo can still report a package after
        // it is unloaded.
        loadedPlugins = null;
        resources = null;
    }

    private static Resources createResources(Context context, String path) {
        try {
            // AssetManager's no-argument constructor and addAssetPath are reached by reflection;
            // any failure in this block returns null.
            AssetManager assets = AssetManager.class.newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, path);
            Resources host = context.getResources();
            // Uses the host's display metrics and configuration so that plugin resources resolve
            // for the same screen and locale.
            return new PluginResources(assets, host.getDisplayMetrics(), host.getConfiguration());
        } catch (Exception e) {
            Log.e(TAG, "插件资源加载失败 " + e);
            return null;
        }
    }

    private static SharedPreferences installed() {
        // Private preferences mapping each plugin id to its installed file path.
        return PathUtil.getContext().getSharedPreferences(PluginConfig.PLUGIN_INSTALLED_INFO_PATH, Context.MODE_PRIVATE);
    }

    /**
     * Handle for one plugin id: install moves a downloaded package into place, and the getters
     * read the installed or the loaded metadata.
     */
    public static class Plugin {
        private final String pluginId;
        private PluginInfo loadedInfo;

        Plugin(String pluginId) {
            this.pluginId = pluginId;
        }

        /**
         * 安装下载好的插件
         */
        public boolean install() {
            try {
                // The download is expected at download/<id><suffix> under the plugin directory,
                // which getRealPath creates if it is missing.
                File downloaded = new File(PathUtil.getRealPath(pluginId));
                PluginInfo info = PluginInfo.read(downloaded.getPath());
                if (info == null) {
                    return false;
                }
                // The installed name includes the version; for example, id game at version 3
                // becomes game_3 plus the suffix, so each version gets its own file.
                File target = new File(PathUtil.getDir(), pluginId + "_" + info.version + PluginConfig.PLUGIN_SUFF);
                // renameTo reports failure by returning false rather than throwing, and the
                // download is then left where it was.
                if (!downloaded.renameTo(target)) {
                    return false;
                }
                String old = getInstalledPath();
                // The previous file is deleted only when its path differs, so reinstalling the
                // same version does not delete the file just moved into place.
                if (old != null && !old.equals(target.getPath())) {
                    PathUtil.deleteFile(old);
                }
                // commit writes synchronously, so the new path is stored by the time install
                // returns true.
                installed().edit().putString(pluginId, target.getPath()).commit();
                return true;
            } catch (IOException e) {
                Log.e(TAG, "安装失败 " + e);
                return false;
            }
        }

        /**
         * 已安装插件的信息, 没有安装时为null
         */
        public PluginInfo getInfo() {
            String path = getInstalledPath();
            // Opens the package and parses its metadata on every call; nothing is cached.
            return path == null ? null : PluginInfo.read(path);
        }

        /**
         * 当前使用的插件信息
         */
        public PluginInfo getPluginInfo() {
            // Prefers the metadata captured at load time, which stays in use even after a newer
            // version is installed, until the next load.
            return loadedInfo != null ? loadedInfo : getInfo();
        }

        String getInstalledPath() {
            String path = installed().getString(pluginId, null);
            // A recorded path whose file has since disappeared counts as not installed.
            return path != null && new File(path).isFile() ? path : null;
        }

        String copyDefault() {
            // Only ids listed in PluginConfig.mDefaultList have a bundled copy; for other ids,
            // assets are never opened.
            if (!PluginConfig.mDefaultList.containsKey(pluginId)) {
                return null;
            }
            // The copy has no version in its name, so it cannot clash with installed files, which
            // are named by version.
            File target = new File(PathUtil.getDir(), pluginId + PluginConfig.PLUGIN_SUFF);
            // Both streams close automatically; a missing asset makes open throw, which is
            // reported as null.
            try (InputStream in = PathUtil.getContext().getAssets().open(pluginId + PluginConfig.PLUGIN_SUFF);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8 * 1024];
                for (int len; (len = in.read(buf)) != -1; ) {
                    out.write(buf, 0, len);
                }
                return target.getPath();
            } catch (IOException e) {
                Log.e(TAG, "默认插件不存在 " + pluginId);
                return null;
            }
        }
    }
}
