/*
 * Holds one stop ID and the PO numbers added to it, in arrival order, for ShipperLoadPlan to fill
 * and read back.
 */
package com.fenvatra.extol.lean;

import java.util.ArrayList;

public class ShipperLoadStop {

	String stopID = null;
	ArrayList<String> purchaseOrderNumbers = null;
	
	public void addPurchaseOrderNumber(String poNumber) {
		// The list is created on the first add, so a stop that never got a PO has no list at all.
		if (this.purchaseOrderNumbers == null) {
			this.purchaseOrderNumbers = new ArrayList<String>();
		}
		
		this.purchaseOrderNumbers.add(poNumber);
	}
	
	public String getStopID() {
		return stopID;
	}
	
	public void setStopID(String stopID) {
		this.stopID = stopID;
	}
	
	public String[] getPurchaseOrderNumbers() {
		// Throws NullPointerException when no PO was ever added or set; otherwise it returns a new
		// array on each call.
		String[] poNumbers = new String[this.purchaseOrderNumbers.size()];
		this.purchaseOrderNumbers.toArray(poNumbers);
		return(poNumbers);
	}

	public void setPurchaseOrderNumbers(ArrayList<String> purchaseOrderNumbers) {
		this.purchaseOrderNumbers = purchaseOrderNumbers;
	}
	

}
