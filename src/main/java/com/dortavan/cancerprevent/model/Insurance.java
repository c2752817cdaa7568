/*
 * Data holder for one insurance policy, filled by Gson through JsonUtils.getInsurance and
 * getInsurances and read back through its getters. Dates stay as the strings received, the two
 * amounts are ints, and claims are kept in two separate InsuranceDescription lists.
 */
package com.dortavan.cancerprevent.model;

import java.util.List;

/**
 * 保单
 *
 */
public class Insurance {
	private String id;
	
	private String insuredStatus;
	
	private String paymentMethodName;
	
	/**
	 * Kept as the raw string from JSON; nothing here parses or checks its format, and polStartDate
	 * is handled the same way.
	 */
	private String polEndDate;
	
	private String polCode;
	
	private String polStartDate;
	
	/**
	 * Primitive, so a missing JSON value leaves 0 rather than null; paymentAmount behaves the
	 * same.
	 */
	private int paymentPeriod;
	
	private int paymentAmount;
	
	private String insuredGenderName;
	
	/**
	 * Null when the JSON has no such list, so readers must check before iterating; the setter
	 * stores the given list itself, not a copy.
	 */
	private List<InsuranceDescription> unpayClaimList;

	private List<InsuranceDescription> payClaimList;
	
	// 保险公司名称
	private String companyName;
	// 产品编号
	private String productId;

	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getInsuredGenderName() {
		return insuredGenderName;
	}
	public void setInsuredGenderName(String insuredGenderName) {
		this.insuredGenderName = insuredGenderName;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getInsuredStatus() {
		return insuredStatus;
	}
	public void setInsuredStatus(String insuredStatus) {
		this.insuredStatus = insuredStatus;
	}
	public String getPaymentMethodName() {
		return paymentMethodName;
	}
	public void setPaymentMethodName(String paymentMethodName) {
		this.paymentMethodName = paymentMethodName;
	}
	public String getPolEndDate() {
		return polEndDate;
	}
	public void setPolEndDate(String polEndDate) {
		this.polEndDate = polEndDate;
	}
	public String getPolCode() {
		return polCode;
	}
	public void setPolCode(String polCode) {
		this.polCode = polCode;
	}
	public int getPaymentPeriod() {
		return paymentPeriod;
	}
	public void setPaymentPeriod(int paymentPeriod) {
		this.paymentPeriod = paymentPeriod;
	}
	public int getPaymentAmount() {
		return paymentAmount;
	}
	public void setPaymentAmount(int paymentAmount) {
		this.paymentAmount = paymentAmount;
	}
	public String getPolStartDate() {
		return polStartDate;
	}
	public void setPolStartDate(String polStartDate) {
		this.polStartDate = polStartDate;
	}

	public List<InsuranceDescription> getUnpayClaimList() {
		return unpayClaimList;
	}

	public void setUnpayClaimList(List<InsuranceDescription> unpayClaimList) {
		this.unpayClaimList = unpayClaimList;
	}

	public List<InsuranceDescription> getPayClaimList() {
		return payClaimList;
	}

	public void setPayClaimList(List<InsuranceDescription> payClaimList) {
		this.payClaimList = payClaimList;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	

}
