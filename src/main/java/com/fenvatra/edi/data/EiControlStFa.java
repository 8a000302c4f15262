/*
 * Stores one row's values in private fields behind getter and setter pairs. Numeric fields start
 * at 0 and object fields at null, and no value is checked or derived.
 */
package com.fenvatra.edi.data;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * 
 * EiControlStFa class provides get/set methods for the EI_CONTROL_ST_FA table.  
 * It does not contain logic for handling data in that table. 
 *
 */
public class EiControlStFa {
	private long stFaRecId;
	/**
	 * gsFaRecId matches the name and long type of the key in EiControlGsFa, and stRecId matches
	 * the one in EiControlSt. The setters accept any value, including 0, which is also the
	 * starting value.
	 */
	private long gsFaRecId;
	private String stMsgType;
	/**
	 * An int starting at 0, so it cannot tell an unset value from a control number of 0.
	 */
	private int origDocCntrlNum;
	private String stAckCode;
	/**
	 * The three fa and three faRcv date and time fields are each set separately. Each getter
	 * returns the same java.sql object passed to its setter, so changing that object later changes
	 * what this object reports.
	 */
	private Date faDate;
	private Time faTime;
	private Timestamp faDateTime;
	private Date faRcvDate;
	private Time faRcvTime;
	private Timestamp faRcvDateTime;
	private long stRecId;
	private String duplicate;
	
	public long getStRecId() {
		return stRecId;
	}
	public void setStRecId(long stRecId) {
		this.stRecId = stRecId;
	}
	public long getGsFaRecId() {
		return gsFaRecId;
	}
	public void setGsFaRecId(long gsFaRecId) {
		this.gsFaRecId = gsFaRecId;
	}
	public String getStAckCode() {
		return stAckCode;
	}
	public void setStAckCode(String stAckCode) {
		this.stAckCode = stAckCode;
	}
	public int getOrigDocCntrlNum() {
		return origDocCntrlNum;
	}
	public void setOrigDocCntrlNum(int origDocCntrlNum) {
		this.origDocCntrlNum = origDocCntrlNum;
	}
	public long getStFaRecId() {
		return stFaRecId;
	}
	public void setStFaRecId(long stFaRecId) {
		this.stFaRecId = stFaRecId;
	}
	public String getStMsgType() {
		return stMsgType;
	}
	public void setStMsgType(String stMsgType) {
		this.stMsgType = stMsgType;
	}
	public Date getFaDate() {
		return faDate;
	}
	public void setFaDate(Date faDate) {
		this.faDate = faDate;
	}
	public Date getFaRcvDate() {
		return faRcvDate;
	}
	public void setFaRcvDate(Date faRcvDate) {
		this.faRcvDate = faRcvDate;
	}
	public Time getFaRcvTime() {
		return faRcvTime;
	}
	public void setFaRcvTime(Time faRcvTime) {
		this.faRcvTime = faRcvTime;
	}
	public Time getFaTime() {
		return faTime;
	}
	public void setFaTime(Time faTime) {
		this.faTime = faTime;
	}
	public Timestamp getFaDateTime() {
		return faDateTime;
	}
	public void setFaDateTime(Timestamp faDateTime) {
		this.faDateTime = faDateTime;
	}
	public Timestamp getFaRcvDateTime() {
		return faRcvDateTime;
	}
	public void setFaRcvDateTime(Timestamp faRcvDateTime) {
		this.faRcvDateTime = faRcvDateTime;
	}
	public String getDuplicate() {
		return duplicate;
	}
	public void setDuplicate(String duplicate) {
		this.duplicate = duplicate;
	}
}
