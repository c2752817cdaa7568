package com.dortavan.cancerprevent.model;

/**
 * Claim material item filled by Gson from the materials of an insurance product.
 */
public class Pay {
	private String bmId;
	private String bmName;
	private String bmDesc;
	private String status;

	public String getBmId() {
		return bmId;
	}
	public void setBmId(String bmId) {
		this.bmId = bmId;
	}
	public String getBmName() {
		return bmName;
	}
	public void setBmName(String bmName) {
		this.bmName = bmName;
	}
	public String getBmDesc() {
		return bmDesc;
	}
	public void setBmDesc(String bmDesc) {
		this.bmDesc = bmDesc;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
