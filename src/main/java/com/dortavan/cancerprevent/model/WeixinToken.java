/*
 * Pairs a token string with an openId; nothing here links or checks the two, and id stays 0 until
 * set.
 */
package com.dortavan.cancerprevent.model;

/**
 * Weixin access token row of table t_weixintoken.
 */
public class WeixinToken {
	private int id;
	private String token;
	private String openId;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getOpenId() {
		return openId;
	}
	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
