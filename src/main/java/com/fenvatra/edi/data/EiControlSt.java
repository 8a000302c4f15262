/*
 * Holds one record's values behind plain getters and setters. Each numeric field starts at 0 and
 * each object field at null, and nothing is validated or computed.
 */
package com.fenvatra.edi.data;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * 
 * EiControlSt class provides get/set methods for the EI_CONTROL_ST table.  
 * It does not contain logic for handling data in that table. 
 *
 */
public class EiControlSt {

	private long stRecId;
	/**
	 * Same name and long type as the key in EiControlGs, so a caller can copy that value across.
	 * No method here checks that such a record exists.
	 */
	private long gsRecId;
	private int docCntrlNum;
	/**
	 * processedDate, processedTime and processedDateTime are independent fields, and none is
	 * derived from another.
	 */
	private Date processedDate;
	private Time processedTime;
	private Timestamp processedDateTime;
	private String status;
	private String tsetId;
	private String msgId;
	/**
	 * An int starting at 0, so an unset count reads as zero segments.
	 */
	private int numSegments;
	private String loc;
	/**
	 * status, loc and billable are free-form Strings; no allowed values are enforced here.
	 */
	private String billable;
	
	public Date getProcessedDate() {
		return processedDate;
	}
	public void setProcessedDate(Date processedDate) {
		this.processedDate = processedDate;
	}
	public int getDocCntrlNum() {
		return docCntrlNum;
	}
	public void setDocCntrlNum(int docCntrlNum) {
		this.docCntrlNum = docCntrlNum;
	}
	public long getGsRecId() {
		return gsRecId;
	}
	public void setGsRecId(long gsRecId) {
		this.gsRecId = gsRecId;
	}

	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public long getStRecId() {
		return stRecId;
	}
	public void setStRecId(long stRecId) {
		this.stRecId = stRecId;
	}
	public Time getProcessedTime() {
		return processedTime;
	}
	public void setProcessedTime(Time processedTime) {
		this.processedTime = processedTime;
	}
	public String getTsetId() {
		return tsetId;
	}
	public void setTsetId(String tsetId) {
		this.tsetId = tsetId;
	}
	public int getNumSegments() {
		return numSegments;
	}
	public void setNumSegments(int numSegments) {
		this.numSegments = numSegments;
	}
	public Timestamp getProcessedDateTime() {
		return processedDateTime;
	}
	public void setProcessedDateTime(Timestamp processedDateTime) {
		this.processedDateTime = processedDateTime;
	}
	public String getBillable() {
		return billable;
	}
	public void setBillable(String billable) {
		this.billable = billable;
	}
	public String getLoc() {
		return loc;
	}
	public void setLoc(String loc) {
		this.loc = loc;
	}
}
