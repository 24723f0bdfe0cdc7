/*
 * An Activity that takes its Resources from PluginManager and passes its system services, base
 * context and theme through Helper, so it works against plugin resources.
 */
package com.yw.game.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

/**
 * 使用插件资源和主题的 Activity
 */
public class ActivityForStandard extends Activity {

    Helper helper = new Helper();

    @Override
    public Object getSystemService(String name) {
        Object obj = super.getSystemService(name);
        return this.helper.getSystemService(this, obj, name);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Helper.attachBaseContext(base, this);
    }

    @Override
    public Resources getResources() {
        // Ignores the activity's own context resources and always answers with PluginManager's.
        return PluginManager.getResources();
    }

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        return this.helper.getTheme(theme);
    }

}
