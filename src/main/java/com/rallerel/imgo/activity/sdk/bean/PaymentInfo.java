/*
 * Parcelable payment request that the game fills in through setters and passes across components.
 * writeToParcel and the Parcel constructor move the eight string fields in one fixed order, and
 * CREATOR rebuilds instances from that order.
 */
package com.rallerel.imgo.activity.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付信息, 由游戏填写; money 单位为分
 */
public class PaymentInfo implements Parcelable {
    private String loginAccount;
    private String money;
    private String productName;
    private String productId;
    private String ext;
    private String zoneName;
    private String zone_id;
    private String nickname;

    /**
     * No-argument constructor for the game side; every field starts null until its setter is
     * called.
     */
    public PaymentInfo() {
    }

    /**
     * The read order must match writeToParcel exactly, because Parcel strings are positional; a
     * new field must go in the same slot in both methods, or every later field shifts.
     */
    protected PaymentInfo(Parcel in) {
        loginAccount = in.readString();
        money = in.readString();
        productName = in.readString();
        productId = in.readString();
        ext = in.readString();
        zoneName = in.readString();
        zone_id = in.readString();
        nickname = in.readString();
    }

    /**
     * Null fields are written as null strings and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginAccount);
        dest.writeString(money);
        dest.writeString(productName);
        dest.writeString(productId);
        dest.writeString(ext);
        dest.writeString(zoneName);
        dest.writeString(zone_id);
        dest.writeString(nickname);
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR so the platform can rebuild single objects with
     * createFromParcel and arrays with newArray.
     */
    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel in) {
            return new PaymentInfo(in);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getZone_id() {
        return zone_id;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
