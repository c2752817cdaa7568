package com.dortavan.cancerprevent.model;

/**
 * Coupon (coupon_flow) filled by Gson; checked is the local selection state.
 */
public class Ticket {
	private String distributeId;
	private String name;
	private int amount;
	private String description;
	private String useStatus;
	private int intervalDays;
	private String useBeginTime;
	private String useEndTime;
	private boolean checked;

	public String getDistributeId() {
		return distributeId;
	}
	public void setDistributeId(String distributeId) {
		this.distributeId = distributeId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUseStatus() {
		return useStatus;
	}
	public void setUseStatus(String useStatus) {
		this.useStatus = useStatus;
	}
	public int getIntervalDays() {
		return intervalDays;
	}
	public void setIntervalDays(int intervalDays) {
		this.intervalDays = intervalDays;
	}
	public String getUseBeginTime() {
		return useBeginTime;
	}
	public void setUseBeginTime(String useBeginTime) {
		this.useBeginTime = useBeginTime;
	}
	public String getUseEndTime() {
		return useEndTime;
	}
	public void setUseEndTime(String useEndTime) {
		this.useEndTime = useEndTime;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
