/*
 * Retrofit POST endpoints where the relative url is given on each call and the params map is
 * serialized as the request body. getData expects a response with a single data object, and
 * getArrayData one with a data array.
 */
package com.rallerel.imgo.activity.net;

import com.rallerel.imgo.activity.net.bean.ResponceArrayDataInfo;
import com.rallerel.imgo.activity.net.bean.ResponceDataInfo;

import java.util.Map;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Url;

/**
 * POST 请求, operation 为相对 baseUrl 的地址
 */
public interface NetWorkService {
    @POST
    Call<ResponceDataInfo> getData(@Url String operation, @Body Map<String, Object> params);

    @POST
    Call<ResponceArrayDataInfo> getArrayData(@Url String operation, @Body Map<String, Object> params);
}
