package com.dortavan.cancerprevent.model;

import java.util.List;

/**
 * Member group with its coupons, filled by Gson from user_group.get and coupon_flow.get.by_group.
 */
public class Group {
	private String id;
	private String name;
	private String description;
	private List<Ticket> couponFlows;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public List<Ticket> getCouponFlows() {
		return couponFlows;
	}
	public void setCouponFlows(List<Ticket> couponFlows) {
		this.couponFlows = couponFlows;
	}
}
