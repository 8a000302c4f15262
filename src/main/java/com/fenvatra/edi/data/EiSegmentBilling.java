/*
 * Holds one row's values behind getters and setters that store and return exactly what they are
 * given. Numeric fields start at 0 and object fields at null.
 */
package com.fenvatra.edi.data;

import java.sql.Date;

/**
 * 
 * EiSegmentBilling class provides get/set methods for the EI_SEGMENT_BILLING table.  
 * It does not contain logic for handling data in that table. 
 *
 */
public class EiSegmentBilling {
	
	private long esbRecId;
	/**
	 * partKey is a long here, while EiControlIsa keeps partkey as an int. A value copied from
	 * there widens without loss, but copying one back needs a cast.
	 */
	private long partKey;
	private String partnerIsaId;
	private String loc;
	private Date processedDate;
	private String msgId;
	private int segmentCount;
	
	public long getEsbRecId() {
		return esbRecId;
	}
	public void setEsbRecId(long esbRecId) {
		this.esbRecId = esbRecId;
	}

	public String getLoc() {
		return loc;
	}
	public void setLoc(String loc) {
		this.loc = loc;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public long getPartKey() {
		return partKey;
	}
	public void setPartKey(long partKey) {
		this.partKey = partKey;
	}
	public String getPartnerIsaId() {
		return partnerIsaId;
	}
	public void setPartnerIsaId(String partnerIsaId) {
		this.partnerIsaId = partnerIsaId;
	}
	public Date getProcessedDate() {
		return processedDate;
	}
	public void setProcessedDate(Date processedDate) {
		this.processedDate = processedDate;
	}
	public int getSegmentCount() {
		return segmentCount;
	}
	public void setSegmentCount(int segmentCount) {
		this.segmentCount = segmentCount;
	}
	
	
}
