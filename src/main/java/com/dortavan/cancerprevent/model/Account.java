package com.dortavan.cancerprevent.model;

/**
 * Account info of the signed-in user, filled by Gson from user.get.account_info.
 */
public class Account {
	private String wechat;
	private String mobilePhone;

	public String getWechat() {
		return wechat;
	}
	public void setWechat(String wechat) {
		this.wechat = wechat;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
}
