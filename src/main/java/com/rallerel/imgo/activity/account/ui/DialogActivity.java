/*
 * Shows a two-button dialog after a visitor login: one button closes it, the other opens
 * MGVistorBindAccountActivity to bind the visitor account and then closes this dialog, with layout
 * and button ids resolved by name through CusRes.
 */
package com.rallerel.imgo.activity.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rallerel.imgo.activity.base.BaseDialogActivity;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.mg.sdk.activity.MGVistorBindAccountActivity;

public class DialogActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CusRes.getIns().getResLayoutId("rallerel_dialog_bind"));
        // Dialog parameters are applied after the content view is set, so they act on the inflated
        // layout.
        setDialogParam();
        initView();
    }

    private void initView() {
        Button btn_bind = (Button)findViewById(CusRes.getIns().getResViewID("rallerel_btn_bind"));
        Button btn_noBind = (Button)findViewById(CusRes.getIns().getResViewID("rallerel_btn_noBind"));
        btn_noBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DialogActivity.this, MGVistorBindAccountActivity.class));
                // Finishing right after startActivity means back from the bind screen does not
                // return to this prompt.
                finish();
            }
        });
    }

}
