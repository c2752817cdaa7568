package com.dortavan.cancerprevent.model;

/**
 * Key/value system setting filled by Gson from system.list.config.
 */
public class SystemConfig {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
