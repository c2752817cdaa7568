package com.dortavan.cancerprevent.model;

/**
 * Claim entry of a policy (Insurance.payClaimList / unpayClaimList), filled by Gson.
 */
public class InsuranceDescription {
	private String title;
	private String content;
	private String picture;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
}
