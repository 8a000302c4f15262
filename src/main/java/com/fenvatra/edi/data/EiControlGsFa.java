/*
 * Carries a single row's values as plain fields, with getters and setters that store and return
 * what they are given. The int and long fields default to 0 and the object fields to null. No
 * method relates the original-group fields to the acknowledgement fields, so callers must fill in
 * both sides themselves.
 */
package com.fenvatra.edi.data;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * 
 * EiControlGsFa class provides get/set methods for the EI_CONTROL_GS_FA table.  
 * It does not contain logic for handling data in that table. 
 *
 */
public class EiControlGsFa {
	
	private long gsFaRecId;
	private int faGrpCntrlNum;
	private int faDocCntrlNum;
	private String groupCode;
	/**
	 * origGrpCntrlNum and origGsRecId are separate fields, and setting one leaves the other as it
	 * was. A reader must not assume the two agree.
	 */
	private int origGrpCntrlNum;
	private String gsAckCode;
	/**
	 * numSetsIncluded, numSetsReceived and numSetsAccepted are each stored as given, and no method
	 * checks one against another. Values such as 3, 2 and 5 are kept as they are, even though more
	 * sets are accepted than were received.
	 */
	private int numSetsIncluded;
	private int numSetsReceived;
	private int numSetsAccepted;
	private long origGsRecId;
	/**
	 * The fa and faRcv date, time and timestamp fields are each set on their own. Each setter
	 * keeps the caller's java.sql object itself, so later changes made to that object through its
	 * own setters show up through the matching getter.
	 */
	private Date faDate;
	private Time faTime;
	private Timestamp faDateTime;
	private Date faRcvDate;
	private Time faRcvTime;
	private Timestamp faRcvDateTime;
	private long faGsRecId;
	/**
	 * A free String, null until set; the code fixes no set of allowed values for it.
	 */
	private String duplicate;


	public long getOrigGsRecId() {
		return origGsRecId;
	}
	public void setOrigGsRecId(long origGsRecId) {
		this.origGsRecId = origGsRecId;
	}
	public String getGsAckCode() {
		return gsAckCode;
	}
	public void setGsAckCode(String gsAckCode) {
		this.gsAckCode = gsAckCode;
	}
	public int getOrigGrpCntrlNum() {
		return origGrpCntrlNum;
	}
	public void setOrigGrpCntrlNum(int origGrpCntrlNum) {
		this.origGrpCntrlNum = origGrpCntrlNum;
	}
	public String getGroupCode() {
		return groupCode;
	}
	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}
	public long getGsFaRecId() {
		return gsFaRecId;
	}
	public void setGsFaRecId(long gsFaRecId) {
		this.gsFaRecId = gsFaRecId;
	}
	public int getNumSetsAccepted() {
		return numSetsAccepted;
	}
	public void setNumSetsAccepted(int numSetsAccepted) {
		this.numSetsAccepted = numSetsAccepted;
	}
	public int getNumSetsIncluded() {
		return numSetsIncluded;
	}
	public void setNumSetsIncluded(int numSetsIncluded) {
		this.numSetsIncluded = numSetsIncluded;
	}
	public int getNumSetsReceived() {
		return numSetsReceived;
	}
	public void setNumSetsReceived(int numSetsReceived) {
		this.numSetsReceived = numSetsReceived;
	}
	public int getFaDocCntrlNum() {
		return faDocCntrlNum;
	}
	public void setFaDocCntrlNum(int faDocCntrlNum) {
		this.faDocCntrlNum = faDocCntrlNum;
	}
	public Date getFaDate() {
		return faDate;
	}
	public void setFaDate(Date faDate) {
		this.faDate = faDate;
	}
	public int getFaGrpCntrlNum() {
		return faGrpCntrlNum;
	}
	public void setFaGrpCntrlNum(int faGrpCntrlNum) {
		this.faGrpCntrlNum = faGrpCntrlNum;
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
	public long getFaGsRecId() {
		return faGsRecId;
	}
	public void setFaGsRecId(long faGsRecId) {
		this.faGsRecId = faGsRecId;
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
