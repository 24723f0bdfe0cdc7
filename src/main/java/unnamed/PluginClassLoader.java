/*
 * Loads classes for a host that attaches and detaches plugin code at runtime. Lookup goes to the
 * parent loader first, then to each registered PluginEntry in the order they were added, and the
 * first class found is returned. Plugins live in an array that add and remove swap for a resized
 * copy; it is null when no plugin is registered.
 */
package unnamed;

import android.text.TextUtils;

import dalvik.system.DexClassLoader;

public class PluginClassLoader extends DexClassLoader{
    private PluginEntry[] plugins = null;
    public PluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    public void addPlugin(
            String pluginId,
            String dexPath,
            String optimizedDirectory,
            String librarySearchPath) {
        // The array grows by exactly one slot and ids are not checked, so adding the same id twice
        // keeps both entries.
        if (plugins == null) {
            plugins = new PluginEntry[1];
        } else {
            int len = plugins.length;
            PluginEntry[] oldPlugins = plugins;
            plugins = new PluginEntry[len+1];
            System.arraycopy(oldPlugins, 0, plugins, 0, len);
        }
        plugins[plugins.length-1] = new PluginEntry(
                pluginId, dexPath, PathUtil.getDir(), optimizedDirectory, librarySearchPath, getParent());
    }

    public void removePlugin(String pluginId) {
        if (plugins == null || TextUtils.isEmpty(pluginId)) return;
        for (int i = 0; i < plugins.length; ++i) {
            // Only the first entry with a matching id is removed: for ids [a, b, c], removing b at
            // i = 1 copies a, then copies c into slot 1, giving [a, c].
            if (pluginId.equals(plugins[i].getPluginId())) {
                if (plugins.length == 1) {
                    plugins = null;
                } else {
                    int len = plugins.length;
                    PluginEntry[] oldPlugins = plugins;
                    plugins = new PluginEntry[len - 1];
                    if (i != 0) {
                        System.arraycopy(oldPlugins, 0, plugins, 0, i);
                    }
                    if (i != len-1) {
                        System.arraycopy(oldPlugins, i+1, plugins, i, len-i-1);
                    }
                }
                return;
            }
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class c = null;
        try {
            // Parent-first order means a class found by the parent always wins over a plugin class
            // of the same name; the resolve flag is not used.
            c = getParent().loadClass(name);
        } catch (ClassNotFoundException ex) {
        }
        // If not found, start searching for it
        if (c == null) {
            if (plugins != null) {
                for (PluginEntry p : plugins) {
                    if (p == null) continue;
                    try {
                        c = p.loadPluginClass(name);
                        if (c != null) {
                            break;
                        }
                    } catch (ClassNotFoundException ex) {
                    }
                }
            }
            if (c == null) {
                throw new ClassNotFoundException(name + " in loader " + this);
            }
        }
        return c;
    }
}
