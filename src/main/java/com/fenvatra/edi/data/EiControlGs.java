/*
 * Holds one record's values in private fields, each read and written through a getter and setter
 * pair. The pairs do no checking, conversion or cross-field work, so a getter returns exactly what
 * was last set. The int and long fields start at 0 and cannot be null, while the String and
 * java.sql date and time fields start as null.
 */
package com.fenvatra.edi.data;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * 
 * EiControlGs class provides get/set methods for the EI_CONTROL_GS table.  
 * It does not contain logic for handling data in that table. 
 *
 */
public class EiControlGs {
	/**
	 * Zero until set, and being a primitive long, an unset key and a key of 0 look the same to any
	 * reader.
	 */
	private long gsRecId;
	private String fenvatraGsId;
	private String partnerGsId;
	/**
	 * processedDate, processedTime and processedDateTime are independent, and no method derives
	 * one from another. A caller that sets only the Timestamp still reads null from
	 * getProcessedDate.
	 */
	private Date processedDate;
	private Time processedTime;
	private Timestamp processedDateTime;
	private String version;
	private int grpCntrlNum;
	private String status;
	private int numSegments;
	/**
	 * Same name and long type as the isaRecId in EiControlIsa, so a caller can copy that value
	 * across. Nothing here checks that the two match.
	 */
	private long isaRecId;
	private String groupCode;
	
	public String getFenvatraGsId() {
		return fenvatraGsId;
	}
	public void setFenvatraGsId(String fenvatraGsId) {
		this.fenvatraGsId = fenvatraGsId;
	}
	
	public Date getProcessedDate() {
		return processedDate;
	}
	public void setProcessedDate(Date processedDate) {
		this.processedDate = processedDate;
	}
	public int getGrpCntrlNum() {
		return grpCntrlNum;
	}
	public void setGrpCntrlNum(int grpCntrlNum) {
		this.grpCntrlNum = grpCntrlNum;
	}
	public long getGsRecId() {
		return gsRecId;
	}
	public void setGsRecId(long gsRecId) {
		this.gsRecId = gsRecId;
	}
	public String getPartnerGsId() {
		return partnerGsId;
	}
	public void setPartnerGsId(String partnerGsId) {
		this.partnerGsId = partnerGsId;
	}
	public Time getProcessedTime() {
		return processedTime;
	}
	public void setProcessedTime(Time processedTime) {
		this.processedTime = processedTime;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getNumSegments() {
		return numSegments;
	}
	public void setNumSegments(int numSegments) {
		this.numSegments = numSegments;
	}
	public long getIsaRecId() {
		return isaRecId;
	}
	public void setIsaRecId(long isaRecId) {
		this.isaRecId = isaRecId;
	}
	public String getGroupCode() {
		return groupCode;
	}
	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}
	public Timestamp getProcessedDateTime() {
		return processedDateTime;
	}
	public void setProcessedDateTime(Timestamp processedDateTime) {
		this.processedDateTime = processedDateTime;
	}
}
