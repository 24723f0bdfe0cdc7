/*
 * Sends one request per instance to a server endpoint with Retrofit over OkHttp and reports the
 * outcome to a listener. Construction does all the work: initRequetData adds fixed headers through
 * an interceptor and builds a Retrofit client with a Gson converter against the given base url. It
 * then creates the call, with POST wrapping the caller's map in a common envelope, and enqueues
 * it. A reply counts as success only when it has a body whose result is "200"; any other reply, or
 * a transport failure, goes to onFailed. The created call is kept so that cancelRequest can stop
 * it.
 */
package com.rallerel.imgo.activity.net;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.rallerel.imgo.activity.net.bean.ResponceArrayDataInfo;
import com.rallerel.imgo.activity.net.bean.ResponceDataInfo;
import com.rallerel.imgo.activity.net.listener.ArrayDataResponceListener;
import com.rallerel.imgo.activity.net.listener.DataResponceListener;
import com.rallerel.imgo.activity.utils.AndroidTools;
import com.rallerel.imgo.activity.utils.Constants;
import com.rallerel.imgo.activity.utils.DeviceUtils;
import com.rallerel.imgo.activity.utils.MacUtils;
import com.rallerel.imgo.activity.utils.MySharedPreferences;
import com.rallerel.mg.database.MGDbManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * 网络请求服务管理类
 */
public class NetWorkManager {

    /**
     * Only one of the two calls is set per instance, depending on which listener overload ran, so
     * cancelRequest checks both.
     */
    private Call<ResponceDataInfo> mCall = null;
    private Call<ResponceArrayDataInfo> mArrayCall = null;
    /**
     * Assigned first in each initRequetData and read by getCommonJSONParams and showToast, so it
     * must be set before the request parameters are built.
     */
    private Context mContext = null;

    public NetWorkManager(Context context, String operation, String url, Map<String, Object> paramMap, int methodType, DataResponceListener responceListener) {
        initRequetData(context, operation, url, paramMap, methodType, responceListener);
    }

    /***
     * 封装公共服务器url+operation 可以统一管理操作
     *
     * @param context
     * @param operation
     * @param url
     * @param paramMap
     * @param arrayDataResponceListener
     */
    public NetWorkManager(Context context, String operation, String url, Map<String, Object> paramMap, ArrayDataResponceListener arrayDataResponceListener) {
        // Array replies are always requested with POST.
        initRequetData(context, operation, url, paramMap, Constants.POST, arrayDataResponceListener);
    }

    /***
     * 封装公共服务器url+operation 可以统一管理操作
     *
     * @param context
     * @param operation
     * @param url
     * @param paramMap
     * @param responceListener
     */
    public NetWorkManager(Context context, String operation, String url, Map<String, Object> paramMap, DataResponceListener responceListener) {
        // Defaults to POST and routes to the single-object variant.
        initRequetData(context, operation, url, paramMap, Constants.POST, responceListener);
    }

    /**
     * Array variant: delivers the data array of a ResponceArrayDataInfo; a missing body or a
     * non-"200" result reaches onFailed with null.
     */
    public void initRequetData(Context context, String operation, String url, Map<String, Object> paramMap, int methodType, final ArrayDataResponceListener arrayDataResponceListener) {
        mContext = context;
        //加入拦截器，重写cookie头
        OkHttpClient httpClient = new OkHttpClient();
        // The interceptor adds the same three headers to every request made by this client;
        // addHeader appends to any header already present instead of replacing it.
        httpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request()
                        .newBuilder().addHeader("CookieSafeStr", "").addHeader("Content-type", "application/json").addHeader("Connection", "close").build();
                return chain.proceed(request);
            }
        });
        //创建Retrofit对象
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)//设置远程地址
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        if (Constants.POST == methodType) {
            NetWorkService netWorkService = retrofit.create(NetWorkService.class);
            // The operation name and the enveloped parameters, not the caller's raw map, are what
            // the service method receives.
            mArrayCall = netWorkService.getArrayData(operation, getCommonJSONParams(paramMap));
        } else if (Constants.GET == methodType) {
            NetWorkGetService netWorkGetService = retrofit.create(NetWorkGetService.class);
        }
        //开启子线程请求网络
        mArrayCall.enqueue(new Callback<ResponceArrayDataInfo>() {
            @Override
            public void onResponse(retrofit.Response<ResponceArrayDataInfo> response, Retrofit retrofit) {
                // Retrofit leaves body() null when the reply has an HTTP error status, and that
                // case is reported as a failure with no message.
                if (response.body() == null) {
                    arrayDataResponceListener.onFailed(null);
                } else {
                    ResponceArrayDataInfo body = response.body();
                    // The result code is compared as a string, and "200".equals also copes with a
                    // null result without throwing.
                    if ("200".equals(body.getResult())) {
                        arrayDataResponceListener.onSuccess(body.getData());
                    } else {
                        arrayDataResponceListener.onFailed(null);
                    }
                }
            }

            // Transport errors pass the throwable's message, which may itself be null.
            @Override
            public void onFailure(Throwable t) {
                //请求失败处理
                arrayDataResponceListener.onFailed(t.getMessage());
            }
        });

    }

    /***
     * 初始化请求服务
     */
    public void initRequetData(Context context, String operation, String url, Map<String, Object> paramMap, int methodType, final DataResponceListener responceListener) {
        // Set before getCommonJSONParams runs below, because building the envelope reads device
        // data and preferences through this context.
        mContext = context;
        //加入拦截器，重写cookie头
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request()
                        .newBuilder().addHeader("CookieSafeStr", "").addHeader("Content-type", "application/json").addHeader("Connection", "close").build();
                return chain.proceed(request);
            }
        });
        //创建Retrofit对象
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)//设置远程地址
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        if (Constants.POST == methodType) {
            NetWorkService netWorkService = retrofit.create(NetWorkService.class);
            mCall = netWorkService.getData(operation, getCommonJSONParams(paramMap));
        } else if (Constants.GET == methodType) {
            NetWorkGetService netWorkGetService = retrofit.create(NetWorkGetService.class);
            // The GET path sends only the operation; the caller's parameter map is not sent.
            mCall = netWorkGetService.getData(operation);
        }
        //开启子线程请求网络
        mCall.enqueue(new Callback<ResponceDataInfo>() {
            @Override
            public void onResponse(retrofit.Response<ResponceDataInfo> response, Retrofit retrofit) {

                if (response.body() == null){
                    responceListener.onFailed(null);
                } else {

                    ResponceDataInfo body = response.body();
                    Log.i("----------", body.toString());
                    if ("200".equals(body.getResult())) {
                        //回调，更新UI
                        responceListener.onSuccess(body.getData());
                    } else {
                        // For a non-"200" result, the server's message is passed on when present,
                        // so callers can show it; otherwise null is passed.
                        if (body != null && body.getMsg() != null) {
                            responceListener.onFailed(body.getMsg());
                        } else {
                            responceListener.onFailed(null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                //请求失败处理
                responceListener.onFailed(t.getMessage());

            }
        });
    }

    private void showToast(String messsage) {
        Toast.makeText(mContext, messsage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancels whichever call this instance created; the null checks cover the call that was never
     * created.
     */
    public void cancelRequest() {
        if (mCall != null) {
            mCall.cancel();
        }
        if (mArrayCall != null) {
            mArrayCall.cancel();
        }

    }

    /**
     * Wraps the caller's map in an envelope of device and app fields. The map is nested under
     * "paramMap" rather than merged, so keys such as status or pageNo from the payment-record
     * screen cannot clash with envelope keys like appId.
     */
    public Map<String, Object> getCommonJSONParams(Map<String, Object> map) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ver", Constants.sdkVersion);
        params.put("did", DeviceUtils.getDeviceId(mContext));
        params.put("dtype", "2");
        params.put("uip", AndroidTools.getLocalIpAddress(mContext));
        params.put("brand", android.os.Build.BRAND);
        params.put("model", android.os.Build.MODEL);
        params.put("mac", MacUtils.getMac());
        params.put("paramMap", map);
        // A new preferences object is made from mContext on each call and supplies the app id both
        // for "appId" and for the activation-channel lookup.
        MySharedPreferences mPrefs = new MySharedPreferences(mContext);
        params.put("appId", mPrefs.getAppId());
        //获取激活渠道号号码
        params.put("cn", MGDbManager.getActivatedNb(mContext, mPrefs.getAppId()));
        System.out.println("parms:----" + params.toString());
        return params;
    }

}
