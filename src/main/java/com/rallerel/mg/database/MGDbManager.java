/*
 * Returns an app's activation count and caches it in preferences after the first lookup.
 * getActivatedNb uses the cached value unless it is the -1 sentinel; only then does it query an
 * external content provider and store the answer. The lookup falls back to 3 when the query throws
 * or yields no cursor, and to 0 when the cursor has no readable row.
 */
package com.rallerel.mg.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.rallerel.imgo.activity.utils.MySharedPreferences;

public class MGDbManager {

    public static int getActivatedNb(Context context, String app_id) {
        MySharedPreferences mp = new MySharedPreferences(context);
        int res = mp.getCN();
        if (res == -1) {
            res = readRemoteDatabase(context, app_id);
            // The fallback values 3 and 0 are cached as well, so later calls skip the provider
            // unless the stored value is -1.
            mp.setCN(res);
        }
        return res;
    }

    private static int readRemoteDatabase(Context context, String app) {
        int res = 3;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.parse("content://com.mgtv.mg_sdk_activated/mg_sdk_activated");

            // The app id goes in as the raw selection argument, with no selection args; the
            // provider decides how to interpret it.
            Cursor cs = cr.query(uri, null, app, null, null);
            if (cs != null) {
                res = getActivated(cs);
                cs.close();
            }
        } catch (Exception e) {

        }
        return res;
    }

    private static int getActivated(Cursor cursor) {
        int actived = 0;
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                actived = cursor.getInt(cursor.getColumnIndex("is_activated"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return actived;
    }
}
