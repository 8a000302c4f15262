/*
 * Stores one record's values in private fields, reached through getter and setter pairs that do no
 * checking, parsing or defaulting. The only starting values are Java's own: 0 for the int and long
 * fields and null for the rest. The processed moment and the interchange moment are each held in
 * three separate date and time forms. The qualifier and ID strings are also held apart, so callers
 * decide how they pair up.
 */
package com.fenvatra.edi.data;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * 
 * EiControlIsa class provides get/set methods for the EI_CONTROL_ISA table.  
 * It does not contain logic for handling data in that table. 
 *
 */
public class EiControlIsa {

	/**
	 * isaRecId is a long, while partkey, isaidKey, isaCntrlNum and numSegments are ints. Those
	 * ints cannot hold a value above 2147483647, so a caller holding a larger long must cast it
	 * and gets a wrapped number.
	 */
	private long isaRecId;
	private int partkey;
	private int isaidKey;
	/**
	 * direction and testProd are unrestricted Strings, and both are null until set. No method
	 * limits them to a fixed set of codes.
	 */
	private String direction;
	private String fenvatraIsaId;
	private String partnerIsaId;
	private String fileName;
	private int isaCntrlNum;
	private String creatingProcess;
	/**
	 * Nothing keeps processedDate, processedTime and processedDateTime in step, so a caller that
	 * needs all three must set each one.
	 */
	private Date processedDate;
	private Time processedTime;
	private Timestamp processedDateTime;
	private int numSegments;
	private String version;
	/**
	 * As with the processed trio, interchangeDate, interchangeTime and interchangeDateTime are set
	 * and read separately, with no conversion between them.
	 */
	private Date interchangeDate;
	private Time interchangeTime;
	private Timestamp interchangeDateTime;
	/**
	 * partnerQualifier and fenvatraQualifier are held apart from partnerIsaId and fenvatraIsaId,
	 * and no code here pairs a qualifier with its ID.
	 */
	private String partnerQualifier;
	private String fenvatraQualifier;
	private String testProd;
	
	public String getFenvatraIsaId() {
		return fenvatraIsaId;
	}
	public void setFenvatraIsaId(String fenvatraIsaId) {
		this.fenvatraIsaId = fenvatraIsaId;
	}
	public String getCreatingProcess() {
		return creatingProcess;
	}
	public void setCreatingProcess(String creatingProcess) {
		this.creatingProcess = creatingProcess;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public long getIsaRecId() {
		return isaRecId;
	}
	public void setIsaRecId(long isaRecId) {
		this.isaRecId = isaRecId;
	}
	public int getIsaCntrlNum() {
		return isaCntrlNum;
	}
	public void setIsaCntrlNum(int isaCntrlNum) {
		this.isaCntrlNum = isaCntrlNum;
	}
	public int getPartkey() {
		return partkey;
	}
	public void setPartkey(int partkey) {
		this.partkey = partkey;
	}
	public int getIsaidKey() {
		return isaidKey;
	}
	public void setIsaidKey(int isaidKey) {
		this.isaidKey = isaidKey;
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
	public Time getProcessedTime() {
		return processedTime;
	}
	public void setProcessedTime(Time processedTime) {
		this.processedTime = processedTime;
	}
	public int getNumSegments() {
		return numSegments;
	}
	public void setNumSegments(int numSegments) {
		this.numSegments = numSegments;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public Date getInterchangeDate() {
		return interchangeDate;
	}
	public void setInterchangeDate(Date intercangeDate) {
		this.interchangeDate = intercangeDate;
	}
	public Time getInterchangeTime() {
		return interchangeTime;
	}
	public void setInterchangeTime(Time interchangeTime) {
		this.interchangeTime = interchangeTime;
	}
	public Timestamp getInterchangeDateTime() {
		return interchangeDateTime;
	}
	public void setInterchangeDateTime(Timestamp interchangeDateTime) {
		this.interchangeDateTime = interchangeDateTime;
	}
	public Timestamp getProcessedDateTime() {
		return processedDateTime;
	}
	public void setProcessedDateTime(Timestamp processedDateTime) {
		this.processedDateTime = processedDateTime;
	}
	public String getFenvatraQualifier() {
		return fenvatraQualifier;
	}
	public void setFenvatraQualifier(String fenvatraQualifier) {
		this.fenvatraQualifier = fenvatraQualifier;
	}
	public String getPartnerQualifier() {
		return partnerQualifier;
	}
	public void setPartnerQualifier(String partnerQualifier) {
		this.partnerQualifier = partnerQualifier;
	}
	public String getTestProd() {
		return testProd;
	}
	public void setTestProd(String testProd) {
		this.testProd = testProd;
	}
}
