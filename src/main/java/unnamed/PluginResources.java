/*
 * Resources subclass built over a caller-supplied AssetManager; every override passes straight
 * through to Resources, so lookups behave as the base class does.
 */
package unnamed;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class PluginResources extends Resources{
    /**
     * The AssetManager decides which packages' resources are visible; metrics and config pick
     * density- and configuration-specific variants.
     */
    public PluginResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }

    /**
     * Fills outValue in place; with resolveRefs true, references are followed to their final
     * value.
     */
    @Override
    public void getValue(int id, TypedValue outValue, boolean resolveRefs) throws NotFoundException {

        super.getValue(id, outValue, resolveRefs);
    }

    @Override
    public void getValue(String name, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        super.getValue(name, outValue, resolveRefs);
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        return super.getText(id);
    }

    @Override
    public String getString(int id) throws NotFoundException {
        return super.getString(id);
    }

    @Override
    public XmlResourceParser getLayout(int id) throws NotFoundException {
        return super.getLayout(id);
    }



    @Override
    public String getResourceName(int resid) throws NotFoundException {
        return super.getResourceName(resid);
    }
}
