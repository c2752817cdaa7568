package com.dortavan.cancerprevent.model;

/**
 * Recommended encyclopedia article shown on the home page, filled by Gson.
 */
public class BaikeRecommend {
	private String id;
	private String title;
	private String picture;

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
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
}
