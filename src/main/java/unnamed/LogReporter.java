/*
 * Builds a signed status report and sends it in the background. Each reportStatusN wrapper fixes
 * the status code and delegates to sendReport. sendReport appends app, device and caller values as
 * query parameters, signs their joined text with PluginNetUtil.signUrl and logs the URL. It then
 * hands the URL to PluginNetUtil.fetchAsync, which logs the server reply from its own worker
 * thread.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public class LogReporter {

    /**
     * Status "0" has no elapsed time argument, so "0" is also sent as totalTime.
     */
    public static void reportStatus0(Context context, String pluginId, String gameId) {
        sendReport(context, pluginId, "0", "0", gameId);
    }

    public static void reportStatus1(Context context, String pluginId, String totalTime, String gameId) {
        sendReport(context, pluginId, totalTime, "1", gameId);
    }

    public static void reportStatus2(Context context, String pluginId, String totalTime, String gameId) {
        sendReport(context, pluginId, totalTime, "2", gameId);
    }

    public static void reportStatus3(Context context, String pluginId, String totalTime, String gameId) {
        sendReport(context, pluginId, totalTime, "3", gameId);
    }

    public static void sendReport(Context context, String pluginId, String totalTime, String status, String gameId) {

        StringBuilder reportUrl = new StringBuilder();
        reportUrl.append(PluginNetUtil.getReportUrl(context));

        reportUrl.append("?pluginId=").append(pluginId);

        String versionCode = PluginNetUtil.getVersionName(context);
        reportUrl.append("&versionCode=").append(versionCode);

        // Spaces are stripped once, and the same stripped value goes into both the query and the
        // signed text, so the two agree.
        String phone = PluginNetUtil.getDeviceModel().replace(" ", "");
        reportUrl.append("&phone=").append(phone);

        String deviceId = PluginNetUtil.getDeviceId(context);
        reportUrl.append("&deviceId=").append(deviceId);

        reportUrl.append("&totalTime=").append(totalTime);

        reportUrl.append("&status=").append(status);

        reportUrl.append("&gameId=").append(gameId);

        String packageName = PluginNetUtil.getApplicationInfo(context).packageName;
        reportUrl.append("&packageName=").append(packageName);

        reportUrl.append("&sign=");
        // The signed text is the eight values joined with no separator, in the same order as the
        // query parameters. Adding, dropping or reordering a parameter changes the signature.
        String sign = PluginNetUtil.signUrl(pluginId + versionCode + phone + deviceId + totalTime + status + gameId + packageName);
        reportUrl.append(sign);

        String urlStr = reportUrl.toString();
        Log.i("LogReport", urlStr);
        // Returns before the request finishes. The callback runs on the worker thread and gets ""
        // when the request failed or the status was not 200.
        PluginNetUtil.fetchAsync(urlStr, new PluginNetUtil.RequestCallback() {
            @Override
            public void onRequestComplete(String result) {
                Log.i("LogReport", result);
            }
        });
    }
}
