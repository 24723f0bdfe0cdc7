/*
 * Base for activities shown as dialogs. On creation it stores an orientation constant in
 * HunanTVSDK, chosen from the current configuration, and setDialogParam later reads that constant
 * to pick the window width.
 */
package com.rallerel.imgo.activity.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.utils.Constants;
import com.rallerel.imgo.activity.utils.CusRes;

public class BaseDialogActivity extends BaseActivity {


    /**
     * This private field hides the public cusRes inherited from BaseActivity; both are filled from
     * CusRes.getInstance with the application context.
     */
    private CusRes cusRes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before any setDialogParam call, so SCREEN_ORIENTATION is already set when the
        // width is chosen.
        setScreenDirection();
        cusRes = CusRes.getInstance(getApplicationContext());
    }

    public void setDialogOnly() {
        // Keeps the soft keyboard hidden at start and resizes the window when it appears; unlike
        // setDialogParam, this writes the attributes back unchanged.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
    }

    public void setDialogParam() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        /** 背景透明度 **/
        lp.dimAmount = 0.5F;
        Log.i("wid",getWindow().getWindowManager()
                .getDefaultDisplay().getWidth()+"");
        // On a display 1080 px wide, HORIZONTAL gives a width of 972 px, and VERTICAL or an empty
        // value gives 540 px. Any other value leaves the width as it was.
        if(Constants.HORIZONTAL.equals(HunanTVSDK.SCREEN_ORIENTATION)){
            lp.width = (int)(getWindow().getWindowManager().getDefaultDisplay().getWidth()*0.9);
        }else if(Constants.VERTICAL.equals(HunanTVSDK.SCREEN_ORIENTATION)||TextUtils.isEmpty(HunanTVSDK.SCREEN_ORIENTATION)){
            lp.width = (int)(getWindow().getWindowManager()
                    .getDefaultDisplay().getWidth() * 0.5);
        }
        dialogWindow.setAttributes(lp);
    }

    public void setScreenDirection() {
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            HunanTVSDK.getInstance().setScreenOrientation(Constants.HORIZONTAL);
        }else{
            HunanTVSDK.getInstance().setScreenOrientation(Constants.VERTICAL);
        }
    }

}
