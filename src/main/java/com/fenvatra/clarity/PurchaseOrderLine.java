/*
 * Holds one purchase order detail line as a plain mutable bean with a getter and setter per field,
 * which a manager class binds column by column into a detail insert. Callers fill it through
 * setters after the no-argument constructor. The save step writes back one value, the PO number,
 * so after saving, the object also carries the header key that its row was stored under. toString
 * dumps every field for logging.
 */
package com.fenvatra.clarity;

import java.math.BigDecimal;

public class PurchaseOrderLine {

    /**
     * Groups lines under one header: the save step looks up or creates the header row by this
     * value, and the closing update marks every detail row that has the same value.
     */
    private String sequenceId;
    private String skuItemNum;
    private String skuItemDesc;
    private String skuDestID;
    private String orderDlvryDate;
    private String skuSourceID;
    private String skuSrcShipPt;
    private String skuDestID2;
    /**
     * The int quantity fields default to 0 when no setter is called, so an unset quantity is
     * stored as 0 rather than as SQL NULL.
     */
    private int skuApprvdQty;
    private int skuFwdBuyQty;
    private int skuPlannedQty;
    private String orderSourceFlg;
    private String sysOrderFlg;
    private String altSourceFlg;
    private String altSourceID;
    private int tranShrtQty;
    /**
     * The only decimal field; it stays null until set, and null is passed as-is to the statement's
     * setBigDecimal.
     */
    private BigDecimal skuAvgPrchPrc;
    private int skuMinPrchQty;
    private int skuMltBuyUnits;
    private String orderDate;
    private String fob;
    private String deliveryMethod;
    private String carrier;
    private String freight;
    private String frtCalcMeth;
    /**
     * A value equal to "Y" in any case makes the save step close the whole sequence after
     * inserting this line; any other value, including null, does not.
     */
    private String lastLine;
    /**
     * Stays 0 until savePoLine overwrites it with the header's generated or existing key; the
     * value set by the caller before saving is ignored, because the save step always replaces it.
     */
    private int fenvatraPoNo = 0;
    /**
     * Unlike orderDate and orderDlvryDate, which are strings, pickupDate and expdate are ints and
     * are bound with setInt to PICKUPDATE and EXPEDITE_DATE.
     */
    private int pickupDate;
    private int expdate;
    private String hdrComment;
    /**
     * Written as given into the detail row; the later closing update changes STATUS in the table
     * only, so this field does not reflect that change.
     */
    private String status;
    /**
     * Stored in BUYER_EMAIL; its accessors follow toString rather than the other accessors.
     */
    private String buyerEmail;
    
    private String pickupCode;
    private String dockTime;

    /**
     * Creates an empty line: strings and the decimal start null, ints start 0, and the caller must
     * set every field the insert needs.
     */
    public PurchaseOrderLine() {
    }

    public int getExpdate() {
        return expdate;
    }

    public void setExpdate(int expdate) {
        this.expdate = expdate;
    }

    public String getPickupCode() {
        return pickupCode;
    }

    public void setPickupCode(String pickupCode) {
        this.pickupCode = pickupCode;
    }

    public String getDockTime() {
        return dockTime;
    }

    public void setDockTime(String dockTime) {
        this.dockTime = dockTime;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(String sequenceId) {
        this.sequenceId = sequenceId;
    }

    public String getSkuItemNum() {
        return skuItemNum;
    }

    public void setSkuItemNum(String skuItemNum) {
        this.skuItemNum = skuItemNum;
    }

    public String getSkuItemDesc() {
        return skuItemDesc;
    }

    public void setSkuItemDesc(String skuItemDesc) {
        this.skuItemDesc = skuItemDesc;
    }

    public String getSkuDestID() {
        return skuDestID;
    }

    public void setSkuDestID(String skuDestID) {
        this.skuDestID = skuDestID;
    }

    public String getOrderDlvryDate() {
        return orderDlvryDate;
    }

    public void setOrderDlvryDate(String orderDlvryDate) {
        this.orderDlvryDate = orderDlvryDate;
    }

    public String getSkuSourceID() {
        return skuSourceID;
    }

    public void setSkuSourceID(String skuSourceID) {
        this.skuSourceID = skuSourceID;
    }

    public String getSkuSrcShipPt() {
        return skuSrcShipPt;
    }

    public void setSkuSrcShipPt(String skuSrcShipPt) {
        this.skuSrcShipPt = skuSrcShipPt;
    }

    public String getSkuDestID2() {
        return skuDestID2;
    }

    public void setSkuDestID2(String skuDestID2) {
        this.skuDestID2 = skuDestID2;
    }

    public int getSkuApprvdQty() {
        return skuApprvdQty;
    }

    public void setSkuApprvdQty(int skuApprvdQty) {
        this.skuApprvdQty = skuApprvdQty;
    }

    public int getSkuFwdBuyQty() {
        return skuFwdBuyQty;
    }

    public void setSkuFwdBuyQty(int skuFwdBuyQty) {
        this.skuFwdBuyQty = skuFwdBuyQty;
    }

    public int getSkuPlannedQty() {
        return skuPlannedQty;
    }

    public void setSkuPlannedQty(int skuPlannedQty) {
        this.skuPlannedQty = skuPlannedQty;
    }

    public String getOrderSourceFlg() {
        return orderSourceFlg;
    }

    public void setOrderSourceFlg(String orderSourceFlg) {
        this.orderSourceFlg = orderSourceFlg;
    }

    public String getSysOrderFlg() {
        return sysOrderFlg;
    }

    public void setSysOrderFlg(String sysOrderFlg) {
        this.sysOrderFlg = sysOrderFlg;
    }

    public String getAltSourceFlg() {
        return altSourceFlg;
    }

    public void setAltSourceFlg(String altSourceFlg) {
        this.altSourceFlg = altSourceFlg;
    }

    public String getAltSourceID() {
        return altSourceID;
    }

    public void setAltSourceID(String altSourceID) {
        this.altSourceID = altSourceID;
    }

    public int getTranShrtQty() {
        return tranShrtQty;
    }

    public void setTranShrtQty(int tranShrtQty) {
        this.tranShrtQty = tranShrtQty;
    }

    public BigDecimal getSkuAvgPrchPrc() {
        return skuAvgPrchPrc;
    }

    public void setSkuAvgPrchPrc(BigDecimal skuAvgPrchPrc) {
        this.skuAvgPrchPrc = skuAvgPrchPrc;
    }

    public int getSkuMinPrchQty() {
        return skuMinPrchQty;
    }

    public void setSkuMinPrchQty(int skuMinPrchQty) {
        this.skuMinPrchQty = skuMinPrchQty;
    }

    public int getSkuMltBuyUnits() {
        return skuMltBuyUnits;
    }

    public void setSkuMltBuyUnits(int skuMltBuyUnits) {
        this.skuMltBuyUnits = skuMltBuyUnits;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getFob() {
        return fob;
    }

    public void setFob(String fob) {
        this.fob = fob;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getFrtCalcMeth() {
        return frtCalcMeth;
    }

    public void setFrtCalcMeth(String frtCalcMeth) {
        this.frtCalcMeth = frtCalcMeth;
    }

    public String getLastLine() {
        return lastLine;
    }

    public void setLastLine(String lastLine) {
        this.lastLine = lastLine;
    }

    public int getFenvatraPoNo() {
        return fenvatraPoNo;
    }

    /**
     * Called by the save step with the header key, so the caller can read the assigned PO number
     * back from the same object.
     */
    public void setFenvatraPoNo(int poNo) {
        this.fenvatraPoNo = poNo;
    }

    public int getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(int pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getHdrComment() {
        return hdrComment;
    }

    public void setHdrComment(String hdrComment) {
        this.hdrComment = hdrComment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Lists all 34 fields, with sequenceId first, most of the rest in alphabetical order, and
     * buyerEmail, pickupCode and dockTime last; null fields print as "null".
     */
    public String toString() {
        // A StringBuffer, like a StringBuilder, prints a null String or BigDecimal as the text
        // "null", so toString does not throw on a partly filled line.
        StringBuffer sb = new StringBuffer();
        sb.append("PurchaseOrderLine[");
        sb.append("sequenceId = ").append(this.sequenceId);
        sb.append(" altSourceFlg = ").append(this.altSourceFlg);
        sb.append(" altSourceID = ").append(this.altSourceID);
        sb.append(" fenvatraPoNo = ").append(this.fenvatraPoNo);
        sb.append(" carrier = ").append(this.carrier);
        sb.append(" deliveryMethod = ").append(this.deliveryMethod);
        sb.append(" expdate = ").append(this.expdate);
        sb.append(" fob = ").append(this.fob);
        sb.append(" freight = ").append(this.freight);
        sb.append(" frtCalcMeth = ").append(this.frtCalcMeth);
        sb.append(" hdrComment = ").append(this.hdrComment);
        sb.append(" lastLine = ").append(this.lastLine);
        sb.append(" orderDate = ").append(this.orderDate);
        sb.append(" orderDlvryDate = ").append(this.orderDlvryDate);
        sb.append(" orderSourceFlg = ").append(this.orderSourceFlg);
        sb.append(" pickupDate = ").append(this.pickupDate);
        sb.append(" skuApprvdQty = ").append(this.skuApprvdQty);
        sb.append(" skuAvgPrchPrc = ").append(this.skuAvgPrchPrc);
        sb.append(" skuDestID = ").append(this.skuDestID);
        sb.append(" skuDestID2 = ").append(this.skuDestID2);
        sb.append(" skuFwdBuyQty = ").append(this.skuFwdBuyQty);
        sb.append(" skuItemDesc = ").append(this.skuItemDesc);
        sb.append(" skuItemNum = ").append(this.skuItemNum);
        sb.append(" skuMinPrchQty = ").append(this.skuMinPrchQty);
        sb.append(" skuMltBuyUnits = ").append(this.skuMltBuyUnits);
        sb.append(" skuPlannedQty = ").append(this.skuPlannedQty);
        sb.append(" skuSourceID = ").append(this.skuSourceID);
        sb.append(" skuSrcShipPt = ").append(this.skuSrcShipPt);
        sb.append(" status = ").append(this.status);
        sb.append(" sysOrderFlg = ").append(this.sysOrderFlg);
        sb.append(" tranShrtQty = ").append(this.tranShrtQty);
        sb.append(" buyerEmail = ").append(this.buyerEmail);
        sb.append(" pickupCode = ").append(this.pickupCode);
        sb.append(" dockTime = ").append(this.dockTime);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Read by the save step for parameter 32 of the detail insert.
     */
    public String getBuyerEmail() {
        return buyerEmail;
    }

    public void setBuyerEmail(String buyerEmail) {
        this.buyerEmail = buyerEmail;
    }
}
