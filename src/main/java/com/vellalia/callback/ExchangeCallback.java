/*
 * Single-method callback that receives its result as a map from string keys to values.
 */
package com.vellalia.callback;

import java.util.HashMap;

public interface ExchangeCallback {
	void onResult(HashMap<String, Object> result);
}
