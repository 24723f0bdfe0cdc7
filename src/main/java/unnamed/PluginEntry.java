/*
 * Gives one plugin id its own DexClassLoader built from the given dex path, and loads classes by
 * name through it.
 */
package unnamed;

import dalvik.system.DexClassLoader;

/**
 * 一个插件自己的 ClassLoader
 */
public class PluginEntry {
    private final String pluginId;
    private final DexClassLoader loader;

    public PluginEntry(String pluginId, String dexPath, String dir, String optimizedDirectory,
                       String librarySearchPath, ClassLoader parent) {
        this.pluginId = pluginId;
        // optimizedDirectory is used when it is given; dir is used only when optimizedDirectory is
        // null.
        this.loader = new DexClassLoader(dexPath, optimizedDirectory != null ? optimizedDirectory : dir,
                librarySearchPath, parent);
    }

    public String getPluginId() {
        return pluginId;
    }

    public Class<?> loadPluginClass(String name) throws ClassNotFoundException {
        // loadClass asks the parent loader first, so a class the parent can find comes from the
        // parent and not from the plugin dex.
        return loader.loadClass(name);
    }
}
