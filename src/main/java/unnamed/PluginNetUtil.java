/*
 * Networking and device helpers for a plugin updater. It builds signed URLs for the latest-plugin
 * lookup and the report endpoint, and picks the host prefix from a manifest meta-data flag. It
 * runs GET requests either blocking or on a new thread. It streams a plugin file to disk while
 * passing progress, cancellation and errors through a PluginUpdateHandler. It also gathers the
 * model, device id, version name and package info used in reports. Signatures are the MD5 hex of
 * the joined values plus a fixed suffix, then URL-encoded.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

public class PluginNetUtil {

    public interface RequestCallback {
        public void onRequestComplete(String result);
    }

    /**
     * pluginId is appended exactly as passed to signUrl, so the query value and the signed value
     * match.
     */
    public static String getLatestPluginUrl(Context context, String pluginId) {
        // When the release flag is absent or false, the host gets a "tmp." prefix.
        String appBase = isReleaseMode(context) ? "" : "tmp.";
        String signArg = signUrl(pluginId);

        StringBuilder url = new StringBuilder();
        url.append("https://").append(appBase).append("sdk.game-vendor.example/Home/SdkPlugin/LatestPlugin?");
        url.append("pluginId=").append(pluginId).append("&sign=").append(signArg);
        return url.toString();

    }

    public static String getReportUrl(Context context) {
        String appBase = isReleaseMode(context) ? "" : "tmp.";
        return "https://" + appBase + "sdk.game-vendor.example/Home/SdkPlugin/reportPlugin";
    }

    private static boolean isReleaseMode(Context context) {
        return getMetaBoolean(context, "is_qd_sdk_release");
    }

    /**
     * A failed lookup, a null metaData or a missing key all yield false, so callers cannot tell a
     * missing key from an explicit false.
     */
    public static boolean getMetaBoolean(Context context, String key) {
        try {
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai && null != ai.metaData) {
                return ai.metaData.getBoolean(key);
            }
        } catch (Exception e) {
            // Ignore
        }

        return false;
    }

    /**
     * Each call starts a new thread, and the callback runs on that thread, not the caller's.
     * Exceptions thrown inside the callback are caught and logged here.
     */
    public static void fetchAsync(final String url, final RequestCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = httpGet(url);
                    if (callback != null) {
                        callback.onRequestComplete(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("HurlUtil", e.toString());
                }
            }
        }.start();
    }

    /**
     * Blocking, with 3 s connect and read timeouts. It returns the body decoded with the platform
     * default charset, or "" for a non-200 status, a bad URL, a timeout or any other exception.
     */
    public static String httpGet(String requestUrl) {

        InputStream is = null;
        ByteArrayOutputStream baos = null;
        HttpURLConnection urlConn = null;
        try {
            URL url = new URL(requestUrl);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setReadTimeout(3 * 1000);
            urlConn.setConnectTimeout(3 * 1000);
            urlConn.setRequestMethod("GET");
            urlConn.setRequestProperty("accept", "*/*");
            urlConn.setRequestProperty("connection", "Keep-Alive");
            // Only status 200 reads the body; any other code falls through to the final "" return.
            if (urlConn.getResponseCode() == 200) {
                is = urlConn.getInputStream();
                baos = new ByteArrayOutputStream();
                int len = -1;
                byte[] buf = new byte[128];

                while ((len = is.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                baos.flush();
                // The finally block still runs after this return, closing both streams and
                // disconnecting.
                return baos.toString();
            }
        } catch (Exception e) {
            // 请求失败时返回空字符串
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            try {
                if (baos != null)
                    baos.close();
            } catch (IOException e) {
            }
            if (urlConn != null)
                urlConn.disconnect();
        }

        return "";
    }


    /**
     * 下载插件
     *
     * @throws IOException
     */
    public static void downloadPlugin(String urlPath, long fileSize, String targetPath, PluginUpdateHandler updateHandler)
            throws IOException {


        // A first connection only reads the Content-Length, then a second connection streams the
        // body. The fileSize argument is not read anywhere in this method.
        HttpURLConnection uc = null;

        //开始下载时间
        long t0 = System.nanoTime();
        URL url = new URL(urlPath);

        HttpURLConnection lengthConn = (HttpURLConnection) url.openConnection();

        lengthConn.setConnectTimeout(3 * 1000);
        // getContentLength gives -1 when the header is missing or does not fit in an int.
        long size = lengthConn.getContentLength();
        lengthConn.disconnect();
        System.out.println("文件大小为：" + size);

        BufferedInputStream bis = null;
        BufferedOutputStream fos = null;
        try {
            Log.v("HurlUtil", "[downloadPlugin]source file url = " + urlPath);
            uc = (HttpURLConnection) url.openConnection();

            uc.setRequestMethod("GET");
            Log.v("HurlUtil", "[downloadPlugin]method = " + uc.getRequestMethod());

            uc.setConnectTimeout(3 * 1000);
            uc.setReadTimeout(3 * 1000);
            InputStream inputStream = uc.getInputStream();
            bis = new BufferedInputStream(inputStream);

            File targetFile = new File(targetPath);
            Log.v("HurlUtil", "[downloadPlugin]dest file = " + targetFile.getPath());
            // Parent directories are created as needed. createNewFile leaves an existing file
            // alone, and the FileOutputStream below then truncates it.
            targetFile.getParentFile().mkdirs();
            targetFile.createNewFile();

            FileOutputStream outputStream = new FileOutputStream(targetFile);
            fos = new BufferedOutputStream(outputStream);

            float currentProgress;

            byte[] buf = new byte[8 * 1024];
            int downloadedSize = 0;
            int len;
            while ((len = bis.read(buf)) != -1) {
                fos.write(buf, 0, len);
                fos.flush();
                downloadedSize += len;
                // 外部终止
                if (updateHandler.isCancelled()) {
                    updateHandler.notifyError("download is canceled");
                    return;
                }

                // When the length is unknown (-1), neither progress nor the time limit is applied.
                if (size > 0) {
                    // Ratio rounded half-up to two places: 3000 of 8000 bytes gives 0.375, which
                    // becomes 0.38. Clamping keeps it within 0..1 if more bytes arrive than
                    // announced.
                    currentProgress = new BigDecimal((float) (downloadedSize) / (float) (size)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    if (currentProgress < 0) {
                        currentProgress = 0;
                    }
                    if (currentProgress > 1) {
                        currentProgress = 1;
                    }
                    //结束下载时间
                    long t1 = System.nanoTime();
                    //总用时（毫秒）
                    long period = TimeUnit.NANOSECONDS.toMillis(t1 - t0);
                    Log.v("HurlUtil", "下载费时" + period + "ms");
                    // t0 was taken before the length request, so both connections count toward the
                    // 20000 ms limit. Passing it ends the download with an error and no
                    // completion.
                    if (period > 20 * 1000) {
                        updateHandler.notifyError("下载费时" + period + "ms网速较差，跳过更新");
                        return;
                    }
                    Log.v("HurlUtil", "[downloadPlugin]notify progress  = " + currentProgress);
                    updateHandler.setProgress(currentProgress);
                }
            }

            Log.v("HurlUtil", "[downloadPlugin]original filesize = " + size + ", downloadedsize = " + downloadedSize);
            // A size of -1 skips this check. Otherwise any mismatch deletes the file: for example,
            // 7500 bytes received of 8000 announced.
            if (size != -1 && size != downloadedSize) {
                new File(targetPath).delete();
                updateHandler.notifyError("illegal downloaded file");
            } else {
                Log.v("HurlUtil", "onCompleted");
                updateHandler.notifyCompleted();
            }
        } catch (IOException e) {
            e.printStackTrace();
            updateHandler.notifyError("download file error" + e.toString());
            throw e;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.w("HurlUtil", "[downloadPlugin]close fos error!");
                    updateHandler.notifyError("download file error" + e.toString());
                    e.printStackTrace();
                    throw e;
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    Log.w("HurlUtil", "[downloadPlugin]close bis error!");
                    updateHandler.notifyError("download file error" + e.toString());
                    e.printStackTrace();
                    throw e;
                }
            }

            if (uc != null) {
                Log.v("HurlUtil", "[downloadPlugin]method = " + uc.getRequestMethod());
                uc.disconnect();
            }
        }
    }


    /**
     * Signs any string, despite the parameter name: the MD5 of the input followed by a fixed
     * suffix. Hex digits pass through URL encoding unchanged. It returns "" only if UTF-8 were
     * unsupported.
     */
    public static String signUrl(String pluginId) {
        String sign = concatMd5(pluginId, "SIGN_SALT_PLACEHOLDER");
        try {
            sign = URLEncoder.encode(sign, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("getMd5Sign", e.toString());
            e.printStackTrace();
            return "";
        }
        return sign;
    }


    // /////////////////
    // 提供给日志的方法

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Tries the telephony device id first and falls back to ANDROID_ID when that is null or empty.
     * Any exception, such as a SecurityException without phone-state permission, yields "".
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (TextUtils.isEmpty(deviceId = tm.getDeviceId())) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }
        return deviceId;
    }

    /**
     * Returns "" if the package lookup throws. A null versionName is passed through, and appending
     * it to a StringBuilder gives "null".
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns null for a null context, otherwise the context's own ApplicationInfo.
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        if (context == null) {
            return null;
        }
        return context.getApplicationInfo();
    }

    /**
     * 返回顺序拼接的md5
     */
    public static String concatMd5(String... args) {
        // Joined without separators, so ("ab","c") and ("a","bc") hash the same.
        StringBuilder total = new StringBuilder();
        for (String arg : args) {
            total.append(arg);
        }
        return md5(total.toString());
    }

    /**
     * 计算md5
     */
    public static String md5(String string) {
        String resultString = null;
        int i;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset.
            md.update(string.getBytes());
            byte[] bs = md.digest();
            resultString = "";
            for (byte b : bs) {
                // Maps a signed byte to 0..255, so -1 becomes 255 and prints as "ff". Values below
                // 16 get a leading zero, so each byte yields two hex digits, 32 in all.
                i = b;
                if (i < 0)
                    i += 256;
                if (i < 16)
                    resultString += "0";
                resultString += Integer.toHexString(i);
            }

            return resultString;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }


}
