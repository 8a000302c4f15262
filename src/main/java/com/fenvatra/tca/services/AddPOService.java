/*
 * Wraps a remote "AddPO" service call that takes 29 purchase-order inputs and returns one number,
 * PONO. Callers fill the inputs through the setters, which only store values in fields. init
 * declares each parameter by index, name and type code, and execute or executeAsync copies every
 * field into the same index before calling the service. The synchronous path reads PONO straight
 * after execute. The asynchronous path leaves that to poll, which copies PONO only once the
 * underlying poll reports false.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

public class AddPOService extends ServiceProxy {
	/**
	 * Each field mirrors one parameter named the same in init; the field order follows the index
	 * order except for PONO, which is the one output and sits among the inputs.
	 */
	private String sequenceID;
	private String skuItemNum;
	private String skuItemDesc;
	private String skuDestID;
	private String orderDlvryDate;
	private String skuSourceID;
	private String skuSrcShipPt;
	private String skuDestID2;
	private int skuApprvdQty;
	private int skuFwdBuyQty;
	private int skuPlannedQty;
	private String OrderSourceFlg;
	private String SysOrderFlg;
	private String AltSourceFlg;
	private String AltSourceID;
	private int TransShrtQty;
	/**
	 * Sent with setInputDbl at index 16; its declaration is one of only two in this file with a
	 * nonzero fifth argument (4 here, 2 for Freight).
	 */
	private double skuAvgPrchPrc;
	private int skuMinPrchQty;
	private int skuMltBuyUnits;
	private String OrderDate;
	private String FOB;
	private String DeliveryMethod;
	private String Carrier;
	private double Freight;
	private String FrtCalcMeth;
	private String Lastline;
	/**
	 * The sole output, filled from output index 0 by execute or by poll; it stays 0, the int
	 * default, until one of those has read it.
	 */
	private int PONO;
	/**
	 * PickupDate and ExpDate travel as ints with type code 2 and a fourth argument of 8, unlike
	 * OrderDate and orderDlvryDate, which are passed as strings.
	 */
	private int PickupDate;
	private int ExpDate;
	private String HdrComment;

	protected void init() throws Exception {
		// The counts 29 and 1 match the input declarations at indices 0 to 28 and the single
		// output declaration, and no result parameters are declared alongside the trailing 0.
		// Adding or removing a parameter means changing these counts too.
		service.init("AddPO", 29, 1, 0);
		// Type code 1 appears on every parameter later filled with setInputStr, and code 2 on
		// those filled with setInputInt or setInputDbl. Both execute and executeAsync rely on the
		// same index for each name, so a reorder here must be repeated in both.
		service.initInParameter(0, "sequenceID", 1, 15, 0);
		service.initInParameter(1, "skuItemNum", 1, 25, 0);
		service.initInParameter(2, "skuItemDesc", 1, 40, 0);
		service.initInParameter(3, "skuDestID", 1, 10, 0);
		service.initInParameter(4, "orderDlvryDate", 1, 14, 0);
		service.initInParameter(5, "skuSourceID", 1, 40, 0);
		service.initInParameter(6, "skuSrcShipPt", 1, 40, 0);
		service.initInParameter(7, "skuDestID2", 1, 40, 0);
		service.initInParameter(8, "skuApprvdQty", 2, 6, 0);
		service.initInParameter(9, "skuFwdBuyQty", 2, 6, 0);
		service.initInParameter(10, "skuPlannedQty", 2, 6, 0);
		service.initInParameter(11, "OrderSourceFlg", 1, 1, 0);
		service.initInParameter(12, "SysOrderFlg", 1, 1, 0);
		service.initInParameter(13, "AltSourceFlg", 1, 1, 0);
		service.initInParameter(14, "AltSourceID", 1, 40, 0);
		service.initInParameter(15, "TransShrtQty", 2, 6, 0);
		service.initInParameter(16, "skuAvgPrchPrc", 2, 12, 4);
		service.initInParameter(17, "skuMinPrchQty", 2, 6, 0);
		service.initInParameter(18, "skuMltBuyUnits", 2, 6, 0);
		service.initInParameter(19, "OrderDate", 1, 14, 0);
		service.initInParameter(20, "FOB", 1, 2, 0);
		service.initInParameter(21, "DeliveryMethod", 1, 2, 0);
		service.initInParameter(22, "Carrier", 1, 4, 0);
		service.initInParameter(23, "Freight", 2, 9, 2);
		service.initInParameter(24, "FrtCalcMeth", 1, 1, 0);
		service.initInParameter(25, "Lastline", 1, 3, 0);
		service.initInParameter(26, "PickupDate", 2, 8, 0);
		service.initInParameter(27, "ExpDate", 2, 8, 0);
		service.initInParameter(28, "HdrComment", 1, 300, 0);
		// Output indices are numbered apart from inputs, so PONO is output 0 even though 29 inputs
		// come before it.
		service.initOutParameter(0, "PONO", 2, 9, 0);
	}

	// Execute invokes service synchronously
	public void execute() throws Exception {
		// Fields never set are still null for Strings and 0 for numbers when they are passed here.
		service.setInputStr(0, sequenceID);
		service.setInputStr(1, skuItemNum);
		service.setInputStr(2, skuItemDesc);
		service.setInputStr(3, skuDestID);
		service.setInputStr(4, orderDlvryDate);
		service.setInputStr(5, skuSourceID);
		service.setInputStr(6, skuSrcShipPt);
		service.setInputStr(7, skuDestID2);
		service.setInputInt(8, skuApprvdQty);
		service.setInputInt(9, skuFwdBuyQty);
		service.setInputInt(10, skuPlannedQty);
		service.setInputStr(11, OrderSourceFlg);
		service.setInputStr(12, SysOrderFlg);
		service.setInputStr(13, AltSourceFlg);
		service.setInputStr(14, AltSourceID);
		service.setInputInt(15, TransShrtQty);
		service.setInputDbl(16, skuAvgPrchPrc);
		service.setInputInt(17, skuMinPrchQty);
		service.setInputInt(18, skuMltBuyUnits);
		service.setInputStr(19, OrderDate);
		service.setInputStr(20, FOB);
		service.setInputStr(21, DeliveryMethod);
		service.setInputStr(22, Carrier);
		service.setInputDbl(23, Freight);
		service.setInputStr(24, FrtCalcMeth);
		service.setInputStr(25, Lastline);
		service.setInputInt(26, PickupDate);
		service.setInputInt(27, ExpDate);
		service.setInputStr(28, HdrComment);
		// The call is synchronous, so output 0 is read only after it has returned.
		service.execute();
		// getOutputInt matches PONO's declaration with type code 2 and no decimals.
		PONO = service.getOutputInt(0);
	}

	// ExecuteAsync invokes service asynchronously
	public void executeAsync() throws Exception {
		// Sends the same 29 values as execute but reads nothing back; PONO keeps its previous
		// value until poll copies it.
		service.setInputStr(0, sequenceID);
		service.setInputStr(1, skuItemNum);
		service.setInputStr(2, skuItemDesc);
		service.setInputStr(3, skuDestID);
		service.setInputStr(4, orderDlvryDate);
		service.setInputStr(5, skuSourceID);
		service.setInputStr(6, skuSrcShipPt);
		service.setInputStr(7, skuDestID2);
		service.setInputInt(8, skuApprvdQty);
		service.setInputInt(9, skuFwdBuyQty);
		service.setInputInt(10, skuPlannedQty);
		service.setInputStr(11, OrderSourceFlg);
		service.setInputStr(12, SysOrderFlg);
		service.setInputStr(13, AltSourceFlg);
		service.setInputStr(14, AltSourceID);
		service.setInputInt(15, TransShrtQty);
		service.setInputDbl(16, skuAvgPrchPrc);
		service.setInputInt(17, skuMinPrchQty);
		service.setInputInt(18, skuMltBuyUnits);
		service.setInputStr(19, OrderDate);
		service.setInputStr(20, FOB);
		service.setInputStr(21, DeliveryMethod);
		service.setInputStr(22, Carrier);
		service.setInputDbl(23, Freight);
		service.setInputStr(24, FrtCalcMeth);
		service.setInputStr(25, Lastline);
		service.setInputInt(26, PickupDate);
		service.setInputInt(27, ExpDate);
		service.setInputStr(28, HdrComment);
		service.executeAsync();
	}

	// call this function to Poll for results
	public boolean poll() throws CFAException {
		// A true result returns early without touching PONO, so a caller keeps calling while this
		// returns true. Example: polls returning true, true, then false mean the third call copies
		// PONO and returns false.
		if (service.poll())
		return true;
		PONO = service.getOutputInt(0);
		return false;
	}

	// set input parameter
	public void setsequenceID(String val) {
		// Only stores the value. It reaches the service at the next execute or executeAsync, so a
		// change made after executeAsync does not affect that pending call.
		sequenceID = val;
	}

	// set input parameter
	public void setskuItemNum(String val) {
		skuItemNum = val;
	}

	// set input parameter
	public void setskuItemDesc(String val) {
		skuItemDesc = val;
	}

	// set input parameter
	public void setskuDestID(String val) {
		skuDestID = val;
	}

	// set input parameter
	public void setorderDlvryDate(String val) {
		orderDlvryDate = val;
	}

	// set input parameter
	public void setskuSourceID(String val) {
		skuSourceID = val;
	}

	// set input parameter
	public void setskuSrcShipPt(String val) {
		skuSrcShipPt = val;
	}

	// set input parameter
	public void setskuDestID2(String val) {
		skuDestID2 = val;
	}

	// set input parameter
	public void setskuApprvdQty(int val) {
		skuApprvdQty = val;
	}

	// set input parameter
	public void setskuFwdBuyQty(int val) {
		skuFwdBuyQty = val;
	}

	// set input parameter
	public void setskuPlannedQty(int val) {
		skuPlannedQty = val;
	}

	// set input parameter
	public void setOrderSourceFlg(String val) {
		OrderSourceFlg = val;
	}

	// set input parameter
	public void setSysOrderFlg(String val) {
		SysOrderFlg = val;
	}

	// set input parameter
	public void setAltSourceFlg(String val) {
		AltSourceFlg = val;
	}

	// set input parameter
	public void setAltSourceID(String val) {
		AltSourceID = val;
	}

	// set input parameter
	public void setTransShrtQty(int val) {
		TransShrtQty = val;
	}

	// set input parameter
	public void setskuAvgPrchPrc(double val) {
		skuAvgPrchPrc = val;
	}

	// set input parameter
	public void setskuMinPrchQty(int val) {
		skuMinPrchQty = val;
	}

	// set input parameter
	public void setskuMltBuyUnits(int val) {
		skuMltBuyUnits = val;
	}

	// set input parameter
	public void setOrderDate(String val) {
		OrderDate = val;
	}

	// set input parameter
	public void setFOB(String val) {
		FOB = val;
	}

	// set input parameter
	public void setDeliveryMethod(String val) {
		DeliveryMethod = val;
	}

	// set input parameter
	public void setCarrier(String val) {
		Carrier = val;
	}

	// set input parameter
	public void setFreight(double val) {
		Freight = val;
	}

	// set input parameter
	public void setFrtCalcMeth(String val) {
		FrtCalcMeth = val;
	}

	// set input parameter
	public void setLastline(String val) {
		Lastline = val;
	}

	// get output parameter
	public int getPONO() {
		// Returns whatever the last execute or completed poll copied, or 0 if neither has run on
		// this instance.
		return PONO;
	}

	// set input parameter
	public void setPickupDate(int val) {
		PickupDate = val;
	}

	// set input parameter
	public void setExpDate(int val) {
		ExpDate = val;
	}

	// set input parameter
	public void setHdrComment(String val) {
		HdrComment = val;
	}

}
