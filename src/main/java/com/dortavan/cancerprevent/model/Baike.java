package com.dortavan.cancerprevent.model;

/**
 * Encyclopedia article in a category page, filled by Gson.
 */
public class Baike {
	private String id;
	private String title;
	private String summary;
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
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
}
