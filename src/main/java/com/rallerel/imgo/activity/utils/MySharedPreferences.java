/*
 * Keeps login, session and SDK flags in one preferences file so that activities and helpers can
 * read them back after a restart. Each getter falls back to a default when its key is missing: an
 * empty string, -1, or a per-flag boolean. Encrypted keys are decoded with the context given to
 * the constructor. The login state read by getIsLogin and cleared by setExitSys spans several
 * keys, and each key is written separately.
 */
package com.rallerel.imgo.activity.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.rallerel.imgo.activity.sdk.bean.UserInfo;
import com.rallerel.imgo.activity.utils.aes.AESUtil;

import org.json.JSONObject;

/**
 * Stores SDK state in the private "rallerel_sdk" preferences file. Mobile, account, ticket, user
 * number, visitor id, app id/key and user info go through AESUtil; the other strings are stored as
 * plain text. Every setter uses commit(), so it writes to disk synchronously on the calling
 * thread.
 */
public class MySharedPreferences {
    /**
     * Opened once in the constructor; every getter and setter reads or writes through this
     * instance.
     */
    SharedPreferences	prefs;
    /**
     * Kept only so it can be passed to AESUtil on each encrypt and decrypt call.
     */
    Context ctx ;
    public MySharedPreferences(Context context) {
        prefs = context.getSharedPreferences(Constants.SETTING_PREFERENCE_NAME, Context.MODE_PRIVATE);
        ctx = context;
    }

    /**
     * getUserInfo always builds a fresh object and never returns null, so in practice the
     * decrypted user number alone decides whether this reports true.
     */
    public boolean getIsLogin(){
        String userNumber = this.getUserNumber();
        UserInfo bean = this.getUserInfo();
        boolean boo = false;
        if(!TextUtils.isEmpty(userNumber)&&bean!=null){
            boo=true;
        }
        return boo;
    }

    public boolean getUserInfoSucess() {
        return prefs.getBoolean("userSuccess", false);
    }

    public void setUserInfoSucess(boolean isSucess) {
        Editor edit = prefs.edit();
        edit.putBoolean("userSuccess", isSucess);
        edit.commit();
    }

    /**
     * -1 is the "not cached yet" sentinel; MGDbManager queries its content provider only when it
     * sees this value.
     */
    public int getCN() {
        return prefs.getInt("cn", -1);
    }

    public void setCN(int cn) {
        Editor edit = prefs.edit();
        edit.putInt("cn", cn);
        edit.commit();
    }

    /**
     * Defaults to true, so the app counts as active until something explicitly stores false.
     */
    public boolean isAppActive() {
        return prefs.getBoolean("appActive", true);
    }

    public void setAppActive(boolean isActive) {
        Editor edit = prefs.edit();
        edit.putBoolean("appActive", isActive);
        edit.commit();
    }

    public void setFirstVisitorLogin(boolean isFirstVisitorLogin) {
        Editor edit = prefs.edit();
        edit.putBoolean("isFirstVisitorLogin", isFirstVisitorLogin);
        edit.commit();
    }

    public boolean getFirstVisitorLogin() {
        return prefs.getBoolean("isFirstVisitorLogin", false);
    }

    /**
     * The string is stored exactly as given, with no format check, and getTime returns an empty
     * string until it is first set.
     */
    public void setTime(String date) {
        Editor edit = prefs.edit();
        edit.putString("date", date);
        edit.commit();
    }

    public String getTime() {
        return prefs.getString("date", "");
    }

    public String getLocalMobile() {
        String mobile = AESUtil.decrypt(ctx,prefs.getString("localMobile", ""));
        return mobile;
    }

    public void setLocalMobile(String localMobile) {
        Editor edit = prefs.edit();
        edit.putString("localMobile", AESUtil.encrypt(ctx,localMobile));
        edit.commit();
    }

    public String getLocalAccount() {
        String mobile = AESUtil.decrypt(ctx,prefs.getString("localAccount", ""));
        return mobile;
    }

    public void setLocalAccount(String localAccount) {
        Editor edit = prefs.edit();
        edit.putString("localAccount", AESUtil.encrypt(ctx,localAccount));
        edit.commit();
    }

    /**
     * Clears the user number, user info, session id, SSO id and ticket with five separate commits,
     * so a crash partway through can leave some cleared and others not. The third-party id, local
     * mobile and account, visitor id and app credentials are kept.
     */
    public void setExitSys() {
        setUserNumber("");
        setUserInfo(null);
        setSessionID("");
        setSSOID("");
        setTiket("");
    }

    public String getTiket() {
        String pass = AESUtil.decrypt(ctx,prefs.getString("tiket", ""));
        return pass;
    }

    /**
     * Stored encrypted; MGAutoLogin reads the decrypted value and treats a "mghy_" prefix as a
     * visitor login.
     */
    public void setTiket(String tiket) {
        Editor edit = prefs.edit();
        edit.putString("tiket", AESUtil.encrypt(ctx,tiket));

        edit.commit();
    }

    public boolean isThirLoginSucess() {
        boolean isSuccess = prefs.getBoolean("thirdLogin", false);
        return isSuccess;
    }


    public void setThirLoginSucess(boolean isSuccess) {
        Editor edit = prefs.edit();
        edit.putBoolean("thirdLogin", isSuccess);
        edit.commit();
    }

    public String getUserNumber() {
        String userNumber = AESUtil.decrypt(ctx,prefs.getString("userNumber", ""));
        return userNumber;
    }

    /**
     * MGAutoLogin stores the user's uuid here, and getIsLogin tests the decrypted value for
     * emptiness.
     */
    public void setUserNumber(String userNumber) {
        Editor edit = prefs.edit();
        edit.putString("userNumber", AESUtil.encrypt(ctx,userNumber));
        edit.commit();
    }

    public void setVistorId(String vistorId) {
        Editor edit = prefs.edit();
        edit.putString("vistorId",  AESUtil.encrypt(ctx,vistorId));
        edit.commit();
    }

    public String getVistorId() {
        String vistorId = AESUtil.decrypt(ctx,prefs.getString("vistorId", ""));
        return vistorId;
    }

    public String getAppId() {
        String userNumber = AESUtil.decrypt(ctx,prefs.getString("appId", ""));
        return userNumber;
    }

    public void setAppId(String appId) {
        Editor edit = prefs.edit();
        edit.putString("appId", AESUtil.encrypt(ctx,appId));
        edit.commit();
    }

    public void setAppKey(String appKey) {
        Editor edit = prefs.edit();
        edit.putString("appKey", AESUtil.encrypt(ctx,appKey));
        edit.commit();
    }

    public String getAppKey() {
        String userNumber = AESUtil.decrypt(ctx,prefs.getString("appKey", ""));
        return userNumber;
    }

    /**
     * Always returns a non-null UserInfo. With nothing stored it is empty. If decryption or
     * parsing throws, the stack trace is printed and fields set before the failure are kept. Each
     * listed key that is absent or JSON null becomes an empty string, and other JSON values are
     * read as strings.
     */
    public UserInfo getUserInfo() {
        UserInfo user = new UserInfo();
        String userJson = prefs.getString("userInfo", "");
        if (!TextUtils.isEmpty(userJson)) {
            String userInfo = AESUtil.decrypt(ctx,userJson);
            try {
                JSONObject json = new JSONObject(userInfo);
                user.setAvatar(json.isNull("avatar") ? "" : json.getString("avatar"));
                user.setEmail(json.isNull("email") ? "" : json.getString("email"));
                user.setFirsttime(json.isNull("firsttime") ? "" : json.getString("firsttime"));
                user.setIsband(json.isNull("isband") ? "" : json.getString("isband"));
                user.setIsValidated(json.isNull("isValidated") ? "" : json.getString("isValidated"));
                user.setLoginaccount(json.isNull("loginaccount") ? "" : json.getString("loginaccount"));
                user.setLogintype(json.isNull("logintype") ? "" : json.getString("logintype"));
                user.setNickname(json.isNull("nickname") ? "" : json.getString("nickname"));
                user.setReg_ip(json.isNull("reg_ip") ? "" : json.getString("reg_ip"));
                user.setRelate_mobile(json.isNull("relate_mobile") ? "" : json.getString("relate_mobile"));
                user.setUuid(json.isNull("uuid") ? "" : json.getString("uuid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return user;
    }


    /**
     * Null stores an empty string instead of removing the key, which getUserInfo then reads back
     * as an empty UserInfo. A non-null user is turned into JSON, then encrypted. getUserInfo only
     * restores the eleven keys it names, so other fields written by toJson are not restored.
     */
    public void setUserInfo(UserInfo userInfo) {
        Editor edit = prefs.edit();
        if (userInfo != null) {
            edit.putString("userInfo", AESUtil.encrypt(ctx,userInfo.toJson()));
        } else {
            edit.putString("userInfo", "");
        }
        edit.commit();
    }

    /**
     * Plain text, unlike the ticket and user number; setExitSys leaves it in place.
     */
    public void setThirdId(String thirdId) {
        Editor edit = prefs.edit();
        edit.putString("thirdId", thirdId);
        edit.commit();
    }

    public String getThirdId() {
        return prefs.getString("thirdId", "");
    }

    public String getSessionID() {
        return prefs.getString("sessionID", "");
    }

    /**
     * Plain text; setExitSys resets it to an empty string.
     */
    public void setSessionID(String sessionID) {

        Editor edit = prefs.edit();
        edit.putString("sessionID", sessionID);
        edit.commit();
    }

    public String getSSOID() {
        return prefs.getString("SSOID", "");
    }

    public void setSSOID(String ssoid) {

        Editor edit = prefs.edit();
        edit.putString("SSOID", ssoid);
        edit.commit();
    }

    public String getSourceID() {
        return prefs.getString("sourceID", "");
    }

    public void setSourceID(String sourceID) {

        Editor edit = prefs.edit();
        edit.putString("sourceID", sourceID);
        edit.commit();
    }

    /**
     * Returns a boxed Boolean that defaults to true when the key has never been written.
     */
    public Boolean getMsgActState() {
        return prefs.getBoolean("msgActState",true);
    }

    /**
     * The Boolean is unboxed by putBoolean, so passing null throws a NullPointerException before
     * anything is committed.
     */
    public void setMsgActState(Boolean state) {
        Editor edit = prefs.edit();
        edit.putBoolean("msgActState",state);
        edit.commit();
    }

    public boolean isRelogin(){
        return prefs.getBoolean("wopay_isrelogin", false);
    }
    /**
     * Same single commit as the other setters, written as one chained call.
     */
    public void setRelogin(boolean isRelogin){
        prefs.edit().putBoolean("wopay_isrelogin", isRelogin).commit();
    }

    public boolean isNeedLogout(){
        return prefs.getBoolean("wopay_isneedlogout", false);
    }
    /**
     * The parameter name does not matter: the value goes to the "needlogout" key, not the relogin
     * one.
     */
    public void setIsNeedLogout(boolean isRelogin){
        prefs.edit().putBoolean("wopay_isneedlogout", isRelogin).commit();
    }
    public String getUserState() {
        String userState = prefs.getString("userState", "");
        return userState;
    }

    public void setUserState(String userState) {

        Editor edit = prefs.edit();
        edit.putString("userState", userState);
        edit.commit();
    }
    public void setFirstLogin(boolean isFistLogin){
        Editor edit = prefs.edit();
        edit.putBoolean("first_login",isFistLogin);
        edit.commit();
    }
    /**
     * Defaults to true, so callers see a first login until setFirstLogin(false) has been
     * committed.
     */
    public Boolean getFirstLogin(){
        return prefs.getBoolean("first_login", true);
    }

}
