/*
 * Holds one record's values, a list of EiControlDetail entries and several totals, each behind a
 * getter and setter with no checks. Some fields have starting values: totalUnits is 0 and
 * calcTotalAmount is a zero BigDecimal. totalAmount, totalWeight and the unit-of-measure strings
 * start as null.
 */
package com.fenvatra.edi.data;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;

/**
 * This class provides get and set methods for the EI_CONTROL_Xref table fields.
 *
 */
public class EiControlXref {

	private long xrefId;
	/**
	 * cntrl, grpCntrl and docCntrl are primitive ints, so they are 0 until set and never null,
	 * unlike the Date and String fields.
	 */
	private int cntrl;
	private int grpCntrl;
	private int docCntrl;
	private String partner;
	private String loc;
	private String refId;
	private String poNum;
	private String docNo;
	private String proNo;
	private String purpcd;
	private String tsetId;
	private String direction;
	private Date requestedShipDate;
	private Date shipDate;
	private Date dueDate;
	private Date poDate;
	private Date arriveDate;
	private String msgId;
	private long stRecId;
	/**
	 * setShipFromId, setShipToId, setBillToId, setVendorId and setDepositorId store their argument
	 * as given; no format or length is checked.
	 */
	private String shipFromId;
	private String shipToId;
	private String billToId;
	private String vendorId;
	private String depositorId;
	private String depositorNum;
	private String warehouseNum;
	private String statusCode;
	/**
	 * Null until setDetails is called. The setter keeps the caller's ArrayList itself and
	 * getDetails returns that same list, so adding to the returned list also changes this object's
	 * details.
	 */
	private ArrayList<EiControlDetail> details;
	/**
	 * totalAmount starts as null while calcTotalAmount starts at zero. Before anything is set,
	 * getTotalAmount returns null but getCalcTotalAmount returns 0. Nothing here computes either
	 * total from the other or from details.
	 */
	private BigDecimal totalAmount = null;
	/**
	 * A boxed Integer starting at 0. setTotalUnits(null) is accepted, after which getTotalUnits
	 * returns null, and unboxing that to int throws NullPointerException.
	 */
	private Integer totalUnits = 0;
	/**
	 * totalUnitsUom and totalWeightUom are null by default and not tied to their amounts, so a
	 * caller can set a total with no unit.
	 */
	private String totalUnitsUom = null;
	private BigDecimal totalWeight = null;
	private String totalWeightUom = null;
	/**
	 * Starts at 0 rather than null. setFenvatraNum still accepts null, after which getFenvatraNum
	 * returns null.
	 */
	private Long fenvatraNum = new Long(0);
	/**
	 * statusCode and xrefStatus are two separate Strings, both null by default, and setting one
	 * leaves the other as it was.
	 */
	private String xrefStatus;
	/**
	 * Built with new BigDecimal(0), which has scale 0. equals therefore reports it unequal to a
	 * value such as 0.00, while compareTo returns 0 for the same pair.
	 */
	private BigDecimal calcTotalAmount = new BigDecimal(0);
	
	public Date getArriveDate() {
		return arriveDate;
	}
	public void setArriveDate(Date arriveDate) {
		this.arriveDate = arriveDate;
	}
	public String getBillToId() {
		return billToId;
	}
	public void setBillToId(String billToDuns) {
		this.billToId = billToDuns;
	}
	public int getCntrl() {
		return cntrl;
	}
	public void setCntrl(int cntrl) {
		this.cntrl = cntrl;
	}
	public String getDepositorId() {
		return depositorId;
	}
	public void setDepositorId(String depositorDuns) {
		this.depositorId = depositorDuns;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public int getDocCntrl() {
		return docCntrl;
	}
	public void setDocCntrl(int docCntrl) {
		this.docCntrl = docCntrl;
	}
	public String getDocNo() {
		return docNo;
	}
	public void setDocNo(String docNo) {
		this.docNo = docNo;
	}
	public Date getDueDate() {
		return dueDate;
	}
	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}
	public int getGrpCntrl() {
		return grpCntrl;
	}
	public void setGrpCntrl(int grpCntrl) {
		this.grpCntrl = grpCntrl;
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
	public String getPartner() {
		return partner;
	}
	public void setPartner(String partner) {
		this.partner = partner;
	}
	public String getPoNum() {
		return poNum;
	}
	public void setPoNum(String poNum) {
		this.poNum = poNum;
	}
	public String getProNo() {
		return proNo;
	}
	public void setProNo(String proNo) {
		this.proNo = proNo;
	}
	public String getPurpcd() {
		return purpcd;
	}
	public void setPurpcd(String purpcd) {
		this.purpcd = purpcd;
	}
	public String getRefId() {
		return refId;
	}
	public void setRefId(String refId) {
		this.refId = refId;
	}
	public Date getRequestedShipDate() {
		return requestedShipDate;
	}
	public void setRequestedShipDate(Date requestedShipDate) {
		this.requestedShipDate = requestedShipDate;
	}
	public String getShipFromId() {
		return shipFromId;
	}
	public void setShipFromId(String shipFromDuns) {
		this.shipFromId = shipFromDuns;
	}
	public String getShipToId() {
		return shipToId;
	}
	public void setShipToId(String shipToDuns) {
		this.shipToId = shipToDuns;
	}
	public long getStRecId() {
		return stRecId;
	}
	public void setStRecId(long stRecId) {
		this.stRecId = stRecId;
	}
	public String getTsetId() {
		return tsetId;
	}
	public void setTsetId(String tsetId) {
		this.tsetId = tsetId;
	}
	public String getVendorId() {
		return vendorId;
	}
	public void setVendorId(String vendorDuns) {
		this.vendorId = vendorDuns;
	}
	public long getXrefId() {
		return xrefId;
	}
	public void setXrefId(long xrefId) {
		this.xrefId = xrefId;
	}
	public Date getPoDate() {
		return poDate;
	}
	public void setPoDate(Date poDate) {
		this.poDate = poDate;
	}
	public Date getShipDate() {
		return shipDate;
	}
	public void setShipDate(Date shipDate) {
		this.shipDate = shipDate;
	}
	public String getDepositorNum() {
		return depositorNum;
	}
	public void setDepositorNum(String depositorNum) {
		this.depositorNum = depositorNum;
	}
	public String getWarehouseNum() {
		return warehouseNum;
	}
	public void setWarehouseNum(String warehouseNum) {
		this.warehouseNum = warehouseNum;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public ArrayList<EiControlDetail> getDetails() {
		return details;
	}
	public void setDetails(ArrayList<EiControlDetail> details) {
		this.details = details;
	}
	public BigDecimal getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}
	public Integer getTotalUnits() {
		return totalUnits;
	}
	public void setTotalUnits(Integer totalUnits) {
		this.totalUnits = totalUnits;
	}
	public String getTotalUnitsUom() {
		return totalUnitsUom;
	}
	public void setTotalUnitsUom(String totalUnitsUom) {
		this.totalUnitsUom = totalUnitsUom;
	}
	public BigDecimal getTotalWeight() {
		return totalWeight;
	}
	public void setTotalWeight(BigDecimal totalWeight) {
		this.totalWeight = totalWeight;
	}
	public String getTotalWeightUom() {
		return totalWeightUom;
	}
	public void setTotalWeightUom(String totalWeightUom) {
		this.totalWeightUom = totalWeightUom;
	}
	public Long getFenvatraNum() {
		return fenvatraNum;
	}
	public void setFenvatraNum(Long fenvatraNum) {
		this.fenvatraNum = fenvatraNum;
	}
	public String getXrefStatus() {
		return xrefStatus;
	}
	public void setXrefStatus(String xrefStatus) {
		this.xrefStatus = xrefStatus;
	}
	public BigDecimal getCalcTotalAmount() {
		return calcTotalAmount;
	}
	public void setCalcTotalAmount(BigDecimal calcTotalAmount) {
		this.calcTotalAmount = calcTotalAmount;
	}
	
	
}
