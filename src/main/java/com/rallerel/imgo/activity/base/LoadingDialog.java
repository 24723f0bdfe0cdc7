/*
 * A plain Dialog whose only content is a default ProgressBar spinner, built in the constructor, so
 * callers only show and dismiss it.
 */
package com.rallerel.imgo.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 请求中的等待框
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }
}
