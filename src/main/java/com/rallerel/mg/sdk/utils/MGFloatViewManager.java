/*
 * Holds one process-wide floating ball, created on the first getInstance call with that call's
 * context, and wires its tap to open ActionCenterActivity. show, hide and destroyFloatView pass
 * through to the ball, and show first snaps it to its last edge.
 */
package com.rallerel.mg.sdk.utils;

import android.content.Context;
import android.content.Intent;

import com.rallerel.imgo.activity.actioncenter.ui.ActionCenterActivity;
import com.rallerel.mg.sdk.ui.MGFloatView;

public class MGFloatViewManager {

	public MGFloatView mgFloatView;
	private static MGFloatViewManager mgFloatViewManager;

	private Context context;

	public MGFloatViewManager(Context context) {
		this.context = context;
		mgFloatView = new MGFloatView(context);
		mgFloatView.addOnGotoUserCenterListener(new MGFloatView.IOnGotoUserCenterListener() {
			@Override
			public void gotoUserCenter() {
				Intent intent = new Intent(context, ActionCenterActivity.class);
				// NEW_TASK is needed because the stored context may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

	public static MGFloatViewManager getInstance(Context context){
		if(mgFloatViewManager == null){
			// Later calls ignore their context and reuse the first one.
			mgFloatViewManager = new MGFloatViewManager(context);
		}
		return mgFloatViewManager;
	}

	public void show(){
		if(mgFloatView != null){
			mgFloatView.resetPosition();
			mgFloatView.show();
		}
	}

	public void hide(){
		if(mgFloatView != null){
			mgFloatView.hide();
		}
	}


	public void destroyFloatView(){
		if(mgFloatView != null){
			mgFloatView.destroy();
		}
	}



}
