/*
 * Single-method callback that receives a list of JSON objects in a single call.
 */
package com.vellalia.callback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 补单回调: 未发货的订单, 没有时为null
 */
public interface LcaoBuDanCallback {
	void onBuDan(ArrayList<JSONObject> list);
}
