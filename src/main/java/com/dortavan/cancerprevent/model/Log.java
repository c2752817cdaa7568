package com.dortavan.cancerprevent.model;

/**
 * Crash log posted as form fields app, equip, type and info by MyApplication.postLog; app is
 * never set by the callers, so it has a fixed default.
 */
public class Log {
	private String app = "prevent";
	private String equip;
	private String type;
	private String info;

	public String getApp() {
		return app;
	}
	public void setApp(String app) {
		this.app = app;
	}
	public String getEquip() {
		return equip;
	}
	public void setEquip(String equip) {
		this.equip = equip;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
}
