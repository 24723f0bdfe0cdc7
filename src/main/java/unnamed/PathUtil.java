/*
 * Finds plugin files without needing a Context argument: the application is obtained through a
 * reflective ActivityThread call, and the plugin and download directories are built under the
 * app's private storage.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import com.yw.game.plugin.PluginConfig;

/**
 * 插件文件路径
 */
public class PathUtil {
    /**
     * 当前应用
     */
    public static Context getContext() {
        try {
            // A failed reflective call throws IllegalStateException, but a null returned by
            // currentApplication is passed back as null.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    /**
     * 插件目录
     */
    public static String getDir() {
        // getDir creates the directory on first use, so the returned path always exists unless
        // creation fails.
        return getContext().getDir(PluginConfig.EXP_PLUG_PREFIX, Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * 插件下载的文件路径
     */
    public static String getRealPath(String fileName) throws IOException {
        File file = new File(new File(getDir(), "download"), fileName + PluginConfig.PLUGIN_SUFF);
        // Creates the download folder on demand; a failure surfaces as IOException, which
        // Plugin.install turns into false.
        if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
            throw new IOException("can not create " + file.getParent());
        }
        // The canonical form resolves links and .. segments, so the returned text can differ from
        // the path built above.
        return file.getCanonicalPath();
    }

    public static void deleteFile(String path) {
        // The result of delete is discarded, so a failed delete goes unreported.
        new File(path).delete();
    }
}
