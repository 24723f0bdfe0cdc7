/*
 * Holds one user's account profile as plain strings and turns it into text in two ways. Every
 * field starts as the empty string, so a getter returns "" rather than null unless a setter was
 * given null. toString lists all fourteen fields. toJson builds an org.json object from twelve of
 * them and leaves out ticket and thirdId. The object has no validation and no shared state;
 * callers fill it through the setters and read it back through the getters.
 */
package com.rallerel.imgo.activity.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User Information
 * 
 **/

public class UserInfo {
	/**
	 * All fields are independent strings with no format check, so flags such as isband or
	 * isValidated hold whatever text the caller stores.
	 */
	private String	firsttime      	= "";	//firsttime	String
	private String	loginaccount    = "";	//現在登陸的帳號	String
	private String	avatar       	= "";	//用戶的頭像	String
	private String	uuid          	= "";	//用戶的uuid	String
	private String	isband        	= "";	//用戶是否綁定	String
	private String	rtype         	= "";
	private String	isValidated     = "";
	private String	logintype       = "";
	private String	nickname        = "";	//用戶的暱稱	String
	private String	relate_mobile   = "";	//用戶的手機號	String
	private String	reg_ip         	= "";	//用戶的註冊ip	String
	private String	email         	= "";	//用戶的email	String
	/**
	 * Appears in toString but not in toJson, so a value set here is lost when the profile is
	 * serialized with toJson.
	 */
	private String	ticket        	= "";	//passport ticket
	private String	thirdId			= "";	//第三方id

	public String getThirdId() {
		return thirdId;
	}

	public void setThirdId(String thirdId) {
		this.thirdId = thirdId;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getFirsttime() {
		return firsttime;
	}
	public void setFirsttime(String firsttime) {
		this.firsttime = firsttime;
	}
	public String getLoginaccount() {
		return loginaccount;
	}
	public void setLoginaccount(String loginaccount) {
		this.loginaccount = loginaccount;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getIsband() {
		return isband;
	}
	public void setIsband(String isband) {
		this.isband = isband;
	}
	public String getRtype() {
		return rtype;
	}
	public void setRtype(String rtype) {
		this.rtype = rtype;
	}
	public String getIsValidated() {
		return isValidated;
	}
	public void setIsValidated(String isValidated) {
		this.isValidated = isValidated;
	}
	public String getLogintype() {
		return logintype;
	}
	public void setLogintype(String logintype) {
		this.logintype = logintype;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getRelate_mobile() {
		return relate_mobile;
	}
	public void setRelate_mobile(String relate_mobile) {
		this.relate_mobile = relate_mobile;
	}
	public String getReg_ip() {
		return reg_ip;
	}
	public void setReg_ip(String reg_ip) {
		this.reg_ip = reg_ip;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	/**
	 * Prints every field, ticket and thirdId included, each wrapped in single quotes, for example
	 * firsttime='' when unset.
	 */
	@Override
	public String toString() {
		return "UserInfo{" +
				"firsttime='" + firsttime + '\'' +
				", loginaccount='" + loginaccount + '\'' +
				", avatar='" + avatar + '\'' +
				", uuid='" + uuid + '\'' +
				", isband='" + isband + '\'' +
				", rtype='" + rtype + '\'' +
				", isValidated='" + isValidated + '\'' +
				", logintype='" + logintype + '\'' +
				", nickname='" + nickname + '\'' +
				", relate_mobile='" + relate_mobile + '\'' +
				", reg_ip='" + reg_ip + '\'' +
				", email='" + email + '\'' +
				", ticket='" + ticket + '\'' +
				", thirdId='" + thirdId + '\'' +
				'}';
	}

	/**
	 * Serializes twelve fields under keys that match the field names; the key order in the output
	 * string is whatever JSONObject produces.
	 */
	public String toJson() {
		JSONObject object = new JSONObject();
		try {
			// On Android's org.json, put with a null value removes the key, so a field set to null
			// through its setter is missing from the JSON rather than written as null.
			object.put("firsttime", firsttime);
			object.put("loginaccount", loginaccount);
			object.put("avatar", avatar);
			object.put("uuid", uuid);
			object.put("isband", isband);
			object.put("rtype", rtype);
			object.put("isValidated", isValidated);
			object.put("logintype", logintype);
			object.put("nickname", nickname);
			object.put("relate_mobile", relate_mobile);
			object.put("reg_ip", reg_ip);
			object.put("email", email);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();

	}
}
