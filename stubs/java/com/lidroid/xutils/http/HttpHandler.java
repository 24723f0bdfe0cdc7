// Stand-in for xUtils 2 (not served): a running request (here, a download) that can be cancelled.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> {
	public enum State {
		WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private volatile State state = State.WAITING;
	private volatile RequestCallBack<T> callBack;

	public HttpHandler(RequestCallBack<T> callBack) {
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	void setState(State state) {
		this.state = state;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	public boolean isCancelled() {
		return state == State.CANCELLED;
	}

	/**
	 * Only the state is set, unlike xUtils, which also aborts the request; a running download here
	 * sees it at its next read.
	 */
	public void cancel() {
		state = State.CANCELLED;
	}
}
