/*
 * Carries one login's tokens, account and login time between its setters and getters with no
 * checks, so any field may be null and id stays 0 until set; loginTime is text, in whatever form
 * the caller stores it.
 */
package com.dortavan.cancerprevent.model;

/**
 * Login token row of table t_token.
 */
public class Token {
	private int id;
	private String accessToken;
	private String refreshToken;
	private String account;
	private String loginTime;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getRefreshToken() {
		return refreshToken;
	}
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getLoginTime() {
		return loginTime;
	}
	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
}
