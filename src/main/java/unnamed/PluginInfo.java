/*
 * Reads a plugin package's metadata: it opens the file as a zip, parses the JSON entry named by
 * PluginConfig, and returns the version and entry class name as strings.
 */
package unnamed;

import com.yw.game.plugin.PluginConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * 插件信息, 读自插件包内的 assets/ywgameplugin.meta
 */
public class PluginInfo {
    public String version;
    public String entryClassName;

    /**
     * 读取插件包的信息, 不是有效插件时返回null
     */
    public static PluginInfo read(String pluginPath) {
        // Every failure is caught and turned into null: a path that is not a zip, a missing entry,
        // malformed JSON or a missing key. Callers treat null as no valid plugin.
        try (ZipFile zip = new ZipFile(pluginPath)) {
            ZipEntry entry = zip.getEntry(PluginConfig.PLUGINWEB_MAINIFEST_FILE);
            if (entry == null) {
                return null;
            }
            // This entry stream is not closed on its own; it is closed along with the ZipFile at
            // the end of the try block.
            InputStream in = zip.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int len; (len = in.read(buf)) != -1; ) {
                out.write(buf, 0, len);
            }
            JSONObject meta = new JSONObject(out.toString("UTF-8"));
            PluginInfo info = new PluginInfo();
            // getString throws when a key is absent, which gives null here, and it turns a
            // non-string into text; a numeric version 3 is read as "3", which PluginManager then
            // parses.
            info.version = meta.getString("version");
            info.entryClassName = meta.getString("entryClassName");
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
