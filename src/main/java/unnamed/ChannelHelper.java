/*
 * Resolves a channel id from the app's meta-data and caches it in a static field. Once the first
 * getChannelId call has stored a non-null value, later calls ignore their defaultId. initChannel
 * can still be called directly to read the value again and overwrite it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 渠道号: 应用 meta-data "yw_channel_id" 中的渠道, 没有时为默认值
 */
public class ChannelHelper {
    private static String channelId;

    public static void initChannel(Context context, String defaultId) {
        String id = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                // Bundle.getString returns null for a value that is not a string, such as a
                // numeric meta-data entry, so such a value falls back to the default.
                id = ai.metaData.getString("yw_channel_id");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 没有渠道
        }
        // An empty value counts as missing. If defaultId is also null, channelId stays null, and
        // the next getChannelId call reads the meta-data again.
        channelId = TextUtils.isEmpty(id) ? defaultId : id;
    }

    public static String getChannelId(Context context, String defaultId) {
        if (channelId == null) {
            initChannel(context, defaultId);
        }
        return channelId;
    }
}
