/*
 * A payment-confirmation dialog whose layout, style and view ids are all resolved by name through
 * CusRes. When the confirm text is tapped, the dialog calls the IWXFinish callback passed to its
 * constructor. The two-argument constructor that takes a callback also creates the CusRes
 * singleton, which onCreate then relies on through getIns.
 */
package com.rallerel.imgo.activity.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class MgPayDialog extends Dialog implements View.OnClickListener {
	private TextView mTextView_payed;
	private Context context = null;
	private CusRes cusRes;

	/**
	 * Leaves iwxFinish null, so clicks do nothing. onCreate also depends on CusRes having been set
	 * up elsewhere.
	 */
	public MgPayDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	private IWXFinish iwxFinish;

	/**
	 * Calls CusRes.getInstance before super, so the singleton exists by the time onCreate calls
	 * CusRes.getIns().
	 */
	public MgPayDialog(Context context, IWXFinish iwxFinish) {
		super(context, CusRes.getInstance(context.getApplicationContext()).getResStyle
				("rallerel_loading"));
		this.context = context;
		this.iwxFinish = iwxFinish;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CusRes.getIns().getResLayoutId("rallerel_dialog_payed"));
		mTextView_payed = (TextView) findViewById(CusRes.getInstance
				(context).getResViewID("rallerel_payed_desired_tv"));
		mTextView_payed.setOnClickListener(this);
	}

	/**
	 * Overridden with an empty body, so focus changes trigger no behavior in this dialog.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

	}

	@Override
	public void onClick(View v) {
		// The id is looked up again by name on each click, because resource ids here are only
		// known at runtime.
		if (v.getId() == CusRes.getInstance(context).getResViewID
				("rallerel_payed_desired_tv")) {
			if (iwxFinish != null) {
				Log.i("aaa", "确认支付");
				iwxFinish.finishPay();
			}
		}
	}

	public interface IWXFinish {
		public void finishPay();
	}
}
