/*
 * Holds one EI_CONTROL_DETAIL row as eight private fields, each with a getter and a setter, with
 * no checks or conversions.
 */
package com.fenvatra.edi.data;

/**
 * 
 * EiControlDetail class provides get/set methods for the EI_CONTROL_DETAIL table (one W19 line
 * of a 947).  It does not contain logic for handling data in that table. 
 *
 */
public class EiControlDetail {
	
	/**
	 * Both ids are primitive longs, so an id that was never set reads 0, not null.
	 */
	private long detailRecId;
	private long xrefRecId;
	private String batch;
	private String product;
	/**
	 * This is Integer rather than int, so an absent quantity stays null. Callers that unbox it
	 * must check for null first.
	 */
	private Integer quantity;
	private String status;
	private String typeCode;
	private String pallet;


	public long getDetailRecId() {
		return detailRecId;
	}
	public void setDetailRecId(long detailRecId) {
		this.detailRecId = detailRecId;
	}
	public long getXrefRecId() {
		return xrefRecId;
	}
	public void setXrefRecId(long xrefRecId) {
		this.xrefRecId = xrefRecId;
	}
	public String getBatch() {
		return batch;
	}
	public void setBatch(String batch) {
		this.batch = batch;
	}
	public String getProduct() {
		return product;
	}
	public void setProduct(String product) {
		this.product = product;
	}
	public Integer getQuantity() {
		return quantity;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTypeCode() {
		return typeCode;
	}
	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}
	public String getPallet() {
		return pallet;
	}
	public void setPallet(String pallet) {
		this.pallet = pallet;
	}
}
