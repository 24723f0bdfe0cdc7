/*
 * Declares a WeChat entry activity that inherits all behaviour from YSDKWXEntryActivity.
 */
package com.vellalia.lyzt.samsung.wxapi;

import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

public class WXEntryActivity extends YSDKWXEntryActivity{}
