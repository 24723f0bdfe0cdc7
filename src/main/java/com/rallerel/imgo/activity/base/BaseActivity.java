/*
 * Base activity that pushes each instance onto MGActivityManager when it is created, then builds
 * the preferences helper and the shared CusRes instance, so subclasses must call super.onCreate
 * before using mPrefs or cusRes. It also gives subclasses shared helpers: one loading dialog that
 * is built lazily and cannot be cancelled, a reminder dialog with one or two buttons, navigation
 * methods, and toasts. Every navigation method starts the target from the parent activity when
 * this one is embedded in a parent, and from itself otherwise.
 */
package com.rallerel.imgo.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.imgo.activity.utils.MySharedPreferences;
import com.rallerel.imgo.activity.utils.Tools;
import com.rallerel.mg.sdk.utils.MGActivityManager;

/**
 * @Description：扩展Activity的Base
 *
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Built only by showLoadingDialog and set back to null by closeLoadingDialog, so a show after
	 * a close always creates a fresh dialog.
	 */
	private LoadingDialog loadDialog = null;
	public MySharedPreferences mPrefs = null;

	public CusRes cusRes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MGActivityManager.getInstance().pushOneActivity(this);
		mPrefs=new MySharedPreferences(this);
		cusRes = CusRes.getInstance(getApplicationContext());
	}

	@Override
	public void onClick(View v) {

	}

	public void showLoadingDialog() {
		// Repeated calls before a close reuse the same dialog and only call show again.
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(this);
			

			loadDialog.setCancelable(false);
			loadDialog.setCanceledOnTouchOutside(false);
			// The listener only dismisses the dialog, and the two setters above turn off the back
			// key and outside touches as ways to cancel it.
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}
		loadDialog.show();
	}

	public void closeLoadingDialog() {
		// Any exception thrown by dismiss is swallowed, and the finally block always clears the
		// field, whether or not the dialog was showing.
		try {
			if (loadDialog != null && loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {

		} catch (Exception e) {

		} finally {
			loadDialog = null;
		}
	}

	public void showDialogRemind(String content, String title, boolean isCancel, final boolean isFinish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With cancelling off, only the buttons can close this dialog; the negative button adds no
		// action of its own beyond closing it.
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// isFinish is captured when the dialog is built, so the positive button finishes
				// this activity only if it was true at that time.
				if (isFinish) {
					finish();
				}
			}
		});
		if (isCancel) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
		builder.show();
	}

	/**
	 * 带结果的跳转
	 * @param cls
	 * @param requestCode
	 */
	public void goActivityForResult(final Class<? extends Activity> cls, int requestCode) {
		goActivityForResult(cls, requestCode, null);
	}

	/**
	 * 带结果的Intent跳转
	 * @param intent
	 * @param requestCode
	 */
	public void goActivityForResult(Intent intent, int requestCode) {
		if (intent != null) {
			// When this activity is embedded in a parent, the parent makes the call, so Android
			// delivers the result to the parent's onActivityResult, not to this activity's.
			Activity dd = getParent();
			if (dd == null) {
				this.startActivityForResult(intent, requestCode);
			} else {
				dd.startActivityForResult(intent, requestCode);
			}
		}
	}

	/**
	 * 带结果的跳转
	 * @param cls
	 * @param requestCode
	 * @param bundle
	 */
	public void goActivityForResult(final Class<? extends Activity> cls, int requestCode, Bundle bundle) {
		final Intent intent = new Intent(getBaseContext(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		Activity dd = getParent();
		if (dd == null) {
			this.startActivityForResult(intent, requestCode);
		} else {
			dd.startActivityForResult(intent, requestCode);
		}

	}

	/**
	 * 一般的无数据类跳转
	 * @param cls
	 */
	public void goActivity(final Class<? extends Activity> cls) {
		// Passes a null bundle, so the target starts with no extras.
		this.goActivity(null, cls);
	}

	/**
	 * Intent跳转
	 * @param intent
	 */
	public void goActivity(Intent intent) {
		// A null intent is ignored without any error.
		if (intent != null) {
			Activity dd = getParent();
			if (dd == null) {
				this.startActivity(intent);
			} else {
				dd.startActivity(intent);
			}
		}
	}

	/**
	 * 带数据的跳转
	 * @param bundle
	 * @param cls
	 */
	public void goActivity(Bundle bundle, Class<? extends Activity> cls) {
		Intent intent = new Intent(getBaseContext(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		Activity dd = getParent();
		if (dd == null) {
			this.startActivity(intent);
		} else {
			dd.startActivity(intent);
		}
	}

	/**
	 * 设置跳转带模式
	 * @param bundle
	 * @param cls
	 * @param mode  0 : clearTop 1: singleTop 2: resetTaskIfNeeded 3: newTask
	 */
	public void goActivitySetFlag(Bundle bundle, Class<? extends Activity> cls, int mode) {
		Intent intent = new Intent(getBaseContext(), cls);
		// setFlags replaces all flags with the single one chosen: 0 gives clear-top, 1 single-top,
		// 2 reset-task-if-needed and 3 new-task. Any other mode starts the activity with no flags.
		if (mode == 0) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 指定activity的启动模式
		} else if (mode == 1) {
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 指定activity的启动模式

		} else if (mode == 2) {
			intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);// 指定activity的启动模式
		} else if (mode == 3) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 指定activity的启动模式
		}
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		Activity dd = getParent();
		if (dd == null) {
			this.startActivity(intent);
		} else {
			dd.startActivity(intent);
		}
	}
	
	
	/**
	 * 弹出toast
	 * 
	 * @param msg
	 */
	public void showToast(final int msg) {
		// Posting to the UI thread lets callers on background threads show a toast safely.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Tools.showToast(BaseActivity.this, msg);
			}
		});
	}

	/**
	 * 弹出toast
	 *
	 * @param msgStr
	 */
	public void showToast(final String msgStr) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Tools.showToast(BaseActivity.this, msgStr);
			}
		});
	}
}
