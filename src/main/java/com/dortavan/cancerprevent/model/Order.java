package com.dortavan.cancerprevent.model;

/**
 * Campaign order filled by Gson from order.find_by_uid and order.find_by_id.
 */
public class Order {
	private String id;
	private String orderNo;
	private String status;
	private String payTime;
	private int quantity;
	private double price;
	private String uname;
	private String telephone;
	private String createTime;
	private String hdTitle;
	private String hdSummary;
	private String hdCoverImage;
	private String pageUrl;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPayTime() {
		return payTime;
	}
	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getHdTitle() {
		return hdTitle;
	}
	public void setHdTitle(String hdTitle) {
		this.hdTitle = hdTitle;
	}
	public String getHdSummary() {
		return hdSummary;
	}
	public void setHdSummary(String hdSummary) {
		this.hdSummary = hdSummary;
	}
	public String getHdCoverImage() {
		return hdCoverImage;
	}
	public void setHdCoverImage(String hdCoverImage) {
		this.hdCoverImage = hdCoverImage;
	}
	public String getPageUrl() {
		return pageUrl;
	}
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
}
