package com.dortavan.cancerprevent.model;

/**
 * Latest apk info filled by Gson from app/get/prevent.apk.
 */
public class AppVersion {
	private String externalLink;
	private String url;

	public String getExternalLink() {
		return externalLink;
	}
	public void setExternalLink(String externalLink) {
		this.externalLink = externalLink;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
