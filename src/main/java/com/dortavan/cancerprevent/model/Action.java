package com.dortavan.cancerprevent.model;

/**
 * Campaign (activity) item filled by Gson from the campaign lists; field names are the JSON keys.
 */
public class Action {
	private String id;
	private String title;
	private String summary;
	private String organizationName;
	private String createTime;
	private String coverImage;
	private String recmImage;
	private String type;
	private int quantity;
	private int signUpNum;
	private int maxPeopleNum;
	private boolean needSignUp;
	private boolean way;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getOrganizationName() {
		return organizationName;
	}
	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getCoverImage() {
		return coverImage;
	}
	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}
	public String getRecmImage() {
		return recmImage;
	}
	public void setRecmImage(String recmImage) {
		this.recmImage = recmImage;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public int getSignUpNum() {
		return signUpNum;
	}
	public void setSignUpNum(int signUpNum) {
		this.signUpNum = signUpNum;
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
	public boolean isWay() {
		return way;
	}
	public void setWay(boolean way) {
		this.way = way;
	}
}
