/*
 * Single-method callback that hands its caller a result map keyed by string names.
 */
package com.vellalia.callback;

import java.util.HashMap;

public interface LoginCallback {
	void onResult(HashMap<String, Object> result);
}
