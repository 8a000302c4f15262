package com.fenvatra.util.nestle;

import java.util.LinkedHashMap;

/**
 * Holds one 940's order references and its LX line number to W01 item map. Insertion order is
 * kept, and UpdateLineNumbers pairs lines by that order.
 */
public class DetailData {
	private String depositorOrdNum = null;
	private String poNum = null;
	private Integer lastLineNum = null;
	private LinkedHashMap<Integer, String> details = new LinkedHashMap<Integer, String>();
	
	
	public String getDepositorOrdNum(){
		return depositorOrdNum;
	}
	public void setDepositorOrdNum(String depositorOrdNum){
		this.depositorOrdNum = depositorOrdNum;
	}
	
	/**
	 * @return the poNum
	 */
	public String getPoNum() {
		return poNum;
	}
	/**
	 * @param poNum the poNum to set
	 */
	public void setPoNum(String poNum) {
		this.poNum = poNum;
	}
	/**
	 * @return the details
	 */
	public LinkedHashMap<Integer, String> getDetails() {
		return details;
	}
	/**
	 * @param details the details to set
	 */
	public void setDetails(LinkedHashMap<Integer, String> details) {
		this.details = details;
	}
	/**
	 * @return the lastLineNum
	 */
	public Integer getLastLineNum() {
		return lastLineNum;
	}
	/**
	 * @param lastLineNum the lastLineNum to set
	 */
	public void setLastLineNum(Integer lastLineNum) {
		this.lastLineNum = lastLineNum;
	}
	/**
	 * Formats as PO|depositor order|map, for example "PO1|ORD9|{1=ABC, 2=DEF}".
	 */
	public String toString(){
		return poNum + "|" + depositorOrdNum  + "|"  + details.toString();
	}
	
	
}
