/*
 * Lets the user set a new password for the phone number passed in the launching intent. The user
 * requests an SMS code and retypes a locally generated picture code. Four TextWatchers keep one
 * "empty" flag per input, and checkIsLogin recomputes the reset button from those flags after
 * every edit, so the button is enabled only when all four fields hold non-blank text. resetPwd
 * checks locally that the two passwords are equal and that the picture code matches before sending
 * the phone number, the SMS code and the MGUtils.getEncryption value of the password. A separate
 * 60-second Handler countdown locks the SMS button after each successful code request.
 */
package com.rallerel.mg.sdk.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.base.BaseDialogActivity;
import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.mg.sdk.http.MGHttpUtils;
import com.rallerel.mg.sdk.itf.IJsonObjectResponce;
import com.rallerel.mg.sdk.utils.MGCodeUtils;
import com.rallerel.mg.sdk.utils.MGUtils;

import java.util.HashMap;

public class MGTVResetPwdActivity extends BaseDialogActivity
{
    /**
     * Two password fields that must hold the same trimmed text before a reset request is sent.
     */
    private EditText   mEditText_password1;
    private EditText   mEditText_password2;
    private EditText   mEditText_getVarification;
    private EditText   mEditText_getPicCode;
    private ImageView  mImageView_picCode;
    private TextView   mTextView_getVarification_btn;
    private TextView   mTextView_reset;

    /**
     * Source of the picture code: createBitmap produces the image shown, and getCode is read at
     * reset time for the comparison.
     */
    private MGCodeUtils mgCodeUtils;

    /**
     * Phone number from the "phoneNum" extra. It is used as the mobile for the SMS request, as the
     * username for the reset, and as the userName extra for the next screen.
     */
    private String     phoneNum  = null;
    /**
     * All four flags start true, matching the empty fields, so the reset button stays disabled
     * until every field has been typed into.
     */
    private boolean    isNullForPWD1 = true;
    private boolean    isNullForPWD2 = true;
    private boolean    isNullForVarification = true;
    private boolean    isNullForPic = true;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        
        setContentView(CusRes.getInstance(
                this.getApplicationContext()).getResLayoutId("rallerel_sdk_mg_forget_pwd_next"));
        initView();
        intViewEvent();
    }

    private void initView()
    {
        findViewById(CusRes.getInstance(this.getApplicationContext()).getResViewID("rallerel_sdk_reset_back")).setOnClickListener(this);
        mEditText_password1 = (EditText) findViewById(CusRes.getInstance(
                getApplicationContext()).getResViewID("rallerel_sdk_reset_password_1"));
        mEditText_password2 = (EditText) findViewById(CusRes.getInstance(
                getApplicationContext()).getResViewID("rallerel_sdk_reset_password_2"));
        mEditText_getVarification = (EditText) findViewById(CusRes.getInstance(
                getApplicationContext()).getResViewID("rallerel_sdk_reset_get_message"));
        mTextView_getVarification_btn = (TextView) findViewById(CusRes.getInstance(
                getApplicationContext()).getResViewID("rallerel_sdk_reset_get_message_btn"));
        mEditText_getPicCode = (EditText) findViewById(CusRes.getInstance(
                getApplicationContext()).getResViewID("rallerel_sdk_reset_get_pic_message"));
        mImageView_picCode = (ImageView) findViewById(CusRes.getInstance(
                getApplicationContext()).getResViewID("rallerel_sdk_reset_get_pic_message_btn"));
        mTextView_reset = (TextView) findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_reset__btn"));
        // Disabled here as well, because checkIsLogin is not called until the first text change.
        mTextView_reset.setEnabled(false);
        mTextView_reset.setOnClickListener(this);
        mImageView_picCode.setOnClickListener(this);
        mTextView_getVarification_btn.setOnClickListener(this);
        // Registers this activity with HunanTVSDK.
        HunanTVSDK.addActivity(this);
    }

    private void intViewEvent()
    {
        mgCodeUtils = MGCodeUtils.getInstance();

        phoneNum = getIntent().getStringExtra("phoneNum");
        
        mEditText_password1.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Despite its name, this local phoneNum holds this field's trimmed text, not the
                // phone number. Text made only of spaces therefore counts as empty.
                String phoneNum = mEditText_password1.getText().toString().trim();
                if (!TextUtils.isEmpty(phoneNum))
                {
                    isNullForPWD1 = false;
                }else{
                    isNullForPWD1 = true;
                }
                // Re-evaluated on every keystroke, so deleting the last character of any field
                // disables the button again at once.
                checkIsLogin();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        mEditText_password2.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String phoneNum = mEditText_password2.getText().toString().trim();
                if (!TextUtils.isEmpty(phoneNum))
                {
                    isNullForPWD2 = false;
                }else{
                    isNullForPWD2 = true;
                }
                checkIsLogin();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        mEditText_getVarification.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String phoneNum = mEditText_getVarification.getText().toString().trim();
                if (!TextUtils.isEmpty(phoneNum))
                {
                    isNullForVarification = false;
                }else{
                    isNullForVarification = true;
                }
                checkIsLogin();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        mEditText_getPicCode.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String phoneNum = mEditText_getPicCode.getText().toString().trim();
                if (!TextUtils.isEmpty(phoneNum))
                {
                    isNullForPic = false;
                }else{
                    isNullForPic = true;
                }
                checkIsLogin();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        // The first picture code is generated here; the view click listeners set in initView can
        // regenerate it later.
        mImageView_picCode.setImageBitmap(mgCodeUtils.createBitmap());
    }

    /**
     * Any empty field gives the grey drawable and a disabled button; only when all four are filled
     * does it turn orange and become clickable.
     */
    private void checkIsLogin()
    {
        if (isNullForPWD1 || isNullForPWD2 || (isNullForVarification || isNullForPic))
        {
            Drawable dr = CusRes.getInstance(getApplicationContext()).getResDrawable("rallerel_sdk_mg_rectangle_round_grey");
            mTextView_reset.setBackgroundDrawable(dr);
            mTextView_reset.setEnabled(false);
        }else{
            Drawable dr = CusRes.getInstance(getApplicationContext()).getResDrawable("rallerel_sdk_mg_rectangle_round_orange");
            mTextView_reset.setBackgroundDrawable(dr);
            mTextView_reset.setEnabled(true);
        }
    }
    
    /**
     * Seconds left on the SMS-button countdown, shared between setVerificationBtnDisEnable and
     * mHandle.
     */
    private int count = 60;
    /**
     * Requests an SMS code for phoneNum. Only a successful reply starts the button countdown, so
     * after a failure the button stays usable.
     */
    private void getVarificationMsg()
    {
        
        String mobile = phoneNum;
        MGHttpUtils httpUtils = new MGHttpUtils();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        String url = "https://api.example/s/account/tvGetmobileauth";
        showLoadingDialog();
        httpUtils.sendJsonObjectRequest(MGTVResetPwdActivity.this, url, params, new IJsonObjectResponce()
        {
            
            @Override
            public void onSuccess(JsonObject dataInfo)
            {
                closeLoadingDialog();
                setVerificationBtnDisEnable();
            
            }
            
            @Override
            public void onFailed(String msg)
            {
                closeLoadingDialog();
                // TextUtils.isEmpty makes both a null and an empty server message fall back to the
                // fixed failure text.
                if (!TextUtils.isEmpty(msg))
                {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    
    /**
     * Validation runs in order: password equality first, then the picture code, each returning
     * early with its own toast. Only the SMS code, username and transformed password are sent; the
     * picture code is checked locally only.
     */
    private void resetPwd()
    {
        
        String mobilecode = mEditText_getVarification.getText().toString().trim();
        String pwd1 = mEditText_password1.getText().toString().trim();
        String pwd2 = mEditText_password2.getText().toString().trim();
        if (!pwd1.equals(pwd2))
        {
            Toast.makeText(getApplicationContext(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }else{
            String code = mgCodeUtils.getCode();
            String getCode = mEditText_getPicCode.getText().toString().trim();
            // An empty code from MGCodeUtils stops the reset with a generic invalid-input toast
            // before any comparison is made.
            if (!TextUtils.isEmpty(code))
            {
                try
                {
                    // Both sides are upper-cased, so the match ignores case: "aB3d" typed for
                    // "AB3D" passes.
                    String uperCase = code.toUpperCase();
                    if (!uperCase.equals(getCode.toUpperCase()))
                    {
                        Toast.makeText(this, "图片验证码不匹配", Toast.LENGTH_SHORT).show();
                    return;
                    }
                }
                catch (Exception e)
                {
                    
                }
            }else{
                Toast.makeText(this, "输入数据有误", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        
        MGHttpUtils httpUtils = new MGHttpUtils();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", phoneNum);
        params.put("mobilecode", mobilecode);
        // The server receives the value returned by MGUtils.getEncryption for the first password,
        // not the typed text.
        params.put("newpwd", MGUtils.getEncryption(pwd1));
        String url = "https://api.example/s/account/tvResetpwd";
        showLoadingDialog();
        httpUtils.sendJsonObjectRequest(MGTVResetPwdActivity.this, url, params, new IJsonObjectResponce()
        {
            
            @Override
            public void onSuccess(JsonObject dataInfo)
            {
                closeLoadingDialog();
                MGUtils.showToast_resetPwd(getApplicationContext());
                // On success the login screen is opened with the phone number as userName; this
                // activity is not finished here.
                Intent intent = new Intent(getApplicationContext(), MGTVThirdLoginActivity.class);
                intent.putExtra("userName", phoneNum);
                startActivity(intent);
            }
            
            @Override
            public void onFailed(String msg)
            {
                closeLoadingDialog();
                // Only a null message falls back to the fixed text; an empty server message is
                // shown as-is.
                if (msg != null)
                {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), "重置密码失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        
    }
    
    private void changePicVerification()
    {
        
        // Shows a new picture code. resetPwd compares against whatever getCode returns at click
        // time, so the user must type the code from the most recent image.
        mImageView_picCode.setImageBitmap(mgCodeUtils.createBitmap());
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == CusRes.getInstance(this.getApplicationContext()).getResViewID("rallerel_sdk_reset_back"))
        {
            finish();
        }else if (v.getId() == CusRes.getInstance(
                getApplicationContext()).getResViewID("rallerel_sdk_reset_get_message_btn")) {
            getVarificationMsg();        
        }else if (v.getId() == CusRes.getInstance(
                getApplicationContext()).getResViewID("rallerel_sdk_reset_get_pic_message_btn")) {
            changePicVerification();
        }else if (v.getId() == CusRes.getInstance(
                getApplicationContext()).getResViewID("rallerel_sdk_reset__btn")) {
            resetPwd();
        }
    }
    
    /**
     * Restores the button's original label and orange colour (ARGB 0xfff06000) once the countdown
     * ends.
     */
    private void setVerificationBtnEnable(){
        mTextView_getVarification_btn.setEnabled(true);
        mTextView_getVarification_btn.setText("获取验证码");
        mTextView_getVarification_btn.setTextColor(0xfff06000);
    }
    
    /**
     * Locks the button and grays it, then resets count to 60 before posting the first tick with no
     * delay, so a repeat request restarts the full countdown.
     */
    private void setVerificationBtnDisEnable(){
        mTextView_getVarification_btn.setEnabled(false);
        mTextView_getVarification_btn.setTextColor(0xffc7c7c7);
        count = 60;
        mHandle.sendEmptyMessageDelayed(0, 0);
    }
    
    private Handler mHandle = new Handler(){
        // Each tick shows the current value, then decrements it. With a start of 60, the label
        // runs "60s" down to "2s". On the tick that shows "1s", count reaches 0 and
        // setVerificationBtnEnable replaces the label in the same pass, so "1s" is never visible
        // and the button comes back after about 59 seconds.
        public void handleMessage(Message msg) {
            switch(msg.what){
            case 0:
                mTextView_getVarification_btn.setText(count+"s重新获取");
                count--;
                if(count == 0){
                    setVerificationBtnEnable();
                }else{
                    sendEmptyMessageDelayed(0, 1000);
                }
                break;
            }
        }
    };
}
