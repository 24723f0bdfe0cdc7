/*
 * First step of password recovery: the user enters a phone number or email and a picture code, and
 * the next button is enabled only while both fields are non-empty. The two text watchers update
 * the isNull flags, and checkIsLogin reads them to set the button's state and background. A click
 * on next runs resetNext. It compares the typed code with MGCodeUtils.getCode() and then branches
 * on whether the input contains "@". Email input is posted through MGHttpUtils and opens
 * MGTVMailResetActivity on success; other input goes straight to MGTVResetPwdActivity.
 */
package com.rallerel.mg.sdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import java.util.HashMap;

/**
 * 忘记密码第一步
 *
 */
public class MGTVForgetPwdActivity extends BaseDialogActivity {

    /**
     * Both flags start true because both fields start empty. The button stays disabled until both
     * flags are false.
     */
    private boolean isNullForPhoneNumber = true;
    private boolean isNullForPicVerification = true;
    private EditText mEditText_phoneNumber;
    private EditText mEditText_picVerification;
    private TextView mTextView_login;
    private ImageView mImageView_getPicCode;
    /**
     * Assigned in intViewEvent. changePicVerification and resetNext use it afterwards, so they
     * must not run before onCreate finishes.
     */
    private MGCodeUtils mgCodeUtils;
    
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CusRes.getInstance(getApplicationContext()).getResLayoutId("rallerel_sdk_mg_forget_pwd"));
        initView();
        // Must run after initView, because the watchers and the first bitmap use the views that
        // initView looks up.
        intViewEvent();
    }

	private void initView() {
		findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_forget_pwd_back")).setOnClickListener(this);
        mEditText_phoneNumber = (EditText) findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_forget_pwd_phonenumber"));
        mEditText_picVerification = (EditText) findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_forget_pwd_picture_verification"));
        mTextView_login = (TextView) findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_forget_pwd_next_btn"));
        mTextView_login.setOnClickListener(this);
        // Starts disabled to match the empty fields; checkIsLogin is the only place that enables
        // it again.
        mTextView_login.setEnabled(false);
        mImageView_getPicCode = (ImageView) findViewById(CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_forget_pwd_picture_get"));
        mImageView_getPicCode.setOnClickListener(this);
        HunanTVSDK.addActivity(this);
	}
    
    private void intViewEvent() {
        mgCodeUtils = MGCodeUtils.getInstance();
        //手机号码输入框
        mEditText_phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so a field holding only spaces still counts as empty and keeps the
                // button disabled.
                String phonenumber = mEditText_phoneNumber.getText().toString().trim();
                if (!TextUtils.isEmpty(phonenumber)) {
                    isNullForPhoneNumber = false;
                } else {
                    isNullForPhoneNumber = true;
                }
                if(phonenumber.contains("@")){
                	mTextView_login.setText("重置密码");
                }else{
                	mTextView_login.setText("下一步");
                }
                // Re-evaluated on every text change, so clearing either field disables the button
                // again at once.
                checkIsLogin();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //验证码输入框
        mEditText_picVerification.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String picverification = mEditText_picVerification.getText().toString().trim();
                if (!TextUtils.isEmpty(picverification)) {
                    isNullForPicVerification = false;
                } else {
                    isNullForPicVerification = true;
                }
                checkIsLogin();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Shows the first picture when the screen opens; tapping the image replaces it through
        // changePicVerification.
        Bitmap createBitmap = mgCodeUtils.createBitmap();
        mImageView_getPicCode.setImageBitmap(createBitmap);
    }

    /**
     * 判断输入框输入是否为空
     */
    private void checkIsLogin() {
        // Both fields must be non-empty. A filled phone field with an empty code field gives the
        // grey background and a disabled button.
        if (!isNullForPhoneNumber && !isNullForPicVerification) {
        	Drawable drawable_orange = CusRes.getInstance(getApplicationContext()).getResDrawable("rallerel_sdk_mg_rectangle_round_orange");
            mTextView_login.setBackgroundDrawable(drawable_orange);
            mTextView_login.setEnabled(true);
        } else {
        	Drawable drawable_grey = CusRes.getInstance(getApplicationContext()).getResDrawable("rallerel_sdk_mg_rectangle_round_grey");
            mTextView_login.setBackgroundDrawable(drawable_grey);
            mTextView_login.setEnabled(false);
        }
    }

    /**
     * 更换图片验证码
     */
    private void changePicVerification() {
    	// Called from onClick when the picture is tapped; it draws a fresh bitmap in place of the
    	// old one.
    	Bitmap createBitmap = mgCodeUtils.createBitmap();
    	mImageView_getPicCode.setImageBitmap(createBitmap);
    }

    private void resetNext() {
    	String phoneNum = mEditText_phoneNumber.getText().toString().trim();
    	String code = mgCodeUtils.getCode();
    	String getCode = mEditText_picVerification.getText().toString().trim();
    	// A null or empty code from MGCodeUtils skips validation and the network call and shows
    	// the generic error toast.
    	if(!TextUtils.isEmpty(code)){
    		try{
    			String uperCase = code.toUpperCase();
    			// Comparison ignores case and surrounding spaces in the typed text. For example, a
    			// code "aB3x" matches the input " AB3X ".
    			if(uperCase.equals(getCode.toUpperCase())){
    				if(phoneNum.contains("@")){
    					resetByEmail(phoneNum);
    				}else{
    					resetByPhone(phoneNum);
    				}
    			}else{
    				Toast.makeText(this, "图片验证码有误", Toast.LENGTH_SHORT).show();
    			}
    		}catch(Exception e){
    			Toast.makeText(this, "输入数据有误", Toast.LENGTH_SHORT).show();
    		}
    	}else{
    		Toast.makeText(this, "输入数据有误", Toast.LENGTH_SHORT).show();
    	}

    }
    
    
    private void resetByPhone(String phoneNum){
    	Intent intent = new Intent(MGTVForgetPwdActivity.this, MGTVResetPwdActivity.class);
		// No network call on this path; the trimmed input is handed on under the key "phoneNum".
		intent.putExtra("phoneNum", phoneNum);
		startActivity(intent); 
    }

    
    private void resetByEmail(final String text){
    	MGHttpUtils handleUserParam = new MGHttpUtils();
    	HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("email", text);
		String url = "https://api.example/s/account/tvResetEmailpwd";
		// Shown before the request is sent; both callbacks close it, so it cannot be left open by
		// either outcome.
		showLoadingDialog();
		handleUserParam.sendJsonObjectRequest(this, url, map, new IJsonObjectResponce() {

			@Override
			public void onSuccess(JsonObject dataInfo) {
				closeLoadingDialog();
				Intent intent = new Intent(getApplicationContext(), MGTVMailResetActivity.class);
				// text is final so that this callback can pass the same address on under the key
				// "mail".
				intent.putExtra("mail", text);
				startActivity(intent);
			}

			@Override
			public void onFailed(String msg) {
				closeLoadingDialog();
				// Shows the server's message when there is one, otherwise a fixed failure text.
				if(msg != null){
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "发送重置密码邮件失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
    }

    @Override
    public void onClick(View v) {
        
        // IDs are looked up by resource name through CusRes on each click and compared with the
        // clicked view's ID; the names must match those used in initView.
        if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_forget_pwd_back")) {
            finish();
        } else if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_forget_pwd_picture_get")) {
            changePicVerification();
        } else if (v.getId() == CusRes.getInstance(getApplicationContext()).getResViewID("rallerel_sdk_forget_pwd_next_btn")) {
            resetNext();
        }
    }
}
