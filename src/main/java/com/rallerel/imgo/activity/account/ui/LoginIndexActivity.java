/*
 * Shows the login index layout as a dialog, calling setDialogOnly before setContentView.
 */
package com.rallerel.imgo.activity.account.ui;

import android.os.Bundle;

import com.rallerel.imgo.activity.base.BaseDialogActivity;
import com.rallerel.imgo.activity.utils.CusRes;

public class LoginIndexActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDialogOnly();
        setContentView(CusRes.getIns().getResLayoutId("rallerel_login_index"));
    }

}
