/*
 * Holds a saved account's name, password and bound openId; the setters keep whatever they are
 * given, null included, and id stays 0 until set.
 */
package com.dortavan.cancerprevent.model;

/**
 * Saved login row of table t_user (name, password, Weixin openId).
 */
public class User {
	private int id;
	private String name;
	private String pwd;
	private String openId;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getOpenId() {
		return openId;
	}
	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
