package com.dortavan.cancerprevent.model;

/**
 * Favourite (baike article or campaign), filled by Gson from collect.find_by_uid.
 */
public class Collect {
	private String type;
	private String fid;
	private String title;
	private int quantity;
	private int maxPeopleNum;
	private boolean needSignUp;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public int getMaxPeopleNum() {
		return maxPeopleNum;
	}
	public void setMaxPeopleNum(int maxPeopleNum) {
		this.maxPeopleNum = maxPeopleNum;
	}
	public boolean isNeedSignUp() {
		return needSignUp;
	}
	public void setNeedSignUp(boolean needSignUp) {
		this.needSignUp = needSignUp;
	}
}
