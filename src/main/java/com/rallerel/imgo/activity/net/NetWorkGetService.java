package com.rallerel.imgo.activity.net;

import com.rallerel.imgo.activity.net.bean.ResponceDataInfo;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Url;

/**
 * GET 请求, operation 为相对 baseUrl 的地址
 */
public interface NetWorkGetService {
    @GET
    Call<ResponceDataInfo> getData(@Url String operation);
}
