/*
 * Holds one order line's item data plus a DateCode that gathers its date and pick-job quantities.
 * addPickJob and setDate write through to that DateCode, and getItemInfoString joins the item
 * fields and the date into one colon-separated line without the pick jobs.
 */
package com.fenvatra.extol.wellshire;

public class WellshireItem {
	
	private String itemNumber = null;
	private Integer lineNumber = null;
	private Double orderQuantity = null;
	private Double shipQuantity = null;
	private Double differenceQuantity = null;
	private String weightType = null;
	private String orderUOM = null;
	private final String delimiter = ":";
	/**
	 * Created with the item, so setDate and addPickJob work without a null check; getDateCode
	 * hands out this same object.
	 */
	private DateCode dateCode = new DateCode();

	public Integer getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(Integer lineNumber) {
		this.lineNumber = lineNumber;
	}

	public Double getOrderQuantity() {
		return orderQuantity;
	}

	public void setOrderQuantity(Double orderQuantity) {
		this.orderQuantity = orderQuantity;
	}

	public Double getShipQuantity() {
		return shipQuantity;
	}

	public void setShipQuantity(Double shipQuantity) {
		this.shipQuantity = shipQuantity;
	}

	public Double getDifferenceQuantity() {
		return differenceQuantity;
	}

	public void setDifferenceQuantity(Double differenceQuantity) {
		this.differenceQuantity = differenceQuantity;
	}

	public String getWeightType() {
		return weightType;
	}

	public void setWeightType(String weightType) {
		this.weightType = weightType;
	}

	public String getOrderUOM() {
		return orderUOM;
	}

	public void setOrderUOM(String orderUOM) {
		this.orderUOM = orderUOM;
	}

	/**
	 * Each call appends a new entry, so repeating a pick job number adds a second quantity instead
	 * of replacing the first.
	 */
	public void addPickJob(Integer pickJob, Integer quantity) {
		PickJobQuantity jobQuantity = new PickJobQuantity();
		jobQuantity.setPickJob(pickJob);
		jobQuantity.setQuantity(quantity);
		this.dateCode.addPickJobQuantity(jobQuantity);
	}
	
	public void setDate(String date) {
		this.dateCode.setDate(date);
	}
	
	public DateCode getDateCode() {
		return dateCode;
	}

	public String getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}
	
	/**
	 * Generates a colon delimited string of item information.  The format is as follows (Note: This does not include pick job information):
	 * Item Number:Line Number:Order Quantity:Ship Quantity:Difference Quantity:Weight Type:Order UOM:Date Code
	 * @return The colon delimited item information.
	 */
	public String getItemInfoString() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.itemNumber);
		builder.append(delimiter);
		// Unset fields elsewhere print as "null", but a null line number throws
		// NullPointerException here.
		builder.append(this.lineNumber.toString());
		builder.append(delimiter);
		builder.append(this.orderQuantity);
		builder.append(delimiter);
		builder.append(this.shipQuantity);
		builder.append(delimiter);
		builder.append(this.differenceQuantity);
		builder.append(delimiter);
		builder.append(this.weightType);
		builder.append(delimiter);
		builder.append(this.orderUOM);
		builder.append(delimiter);
		builder.append(this.dateCode.getDate());
		
		return(builder.toString());
	}
}
