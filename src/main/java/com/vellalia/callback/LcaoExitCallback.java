/*
 * Single-method callback with no arguments, invoked to signal exit.
 */
package com.vellalia.callback;

/**
 * 退出回调
 */
public interface LcaoExitCallback {
	void Exit();
}
