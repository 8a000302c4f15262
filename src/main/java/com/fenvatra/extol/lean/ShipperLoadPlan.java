/*
 * Groups purchase order numbers under stop IDs for one load. Each addPONumber call checks its
 * three strings, keeps the first load ID it sees, and appends the PO to its stop, creating the
 * stop on first use. Stops keep the order in which their IDs first arrived, and toString flattens
 * the whole plan into one delimited line.
 */
package com.fenvatra.extol.lean;

import java.util.LinkedHashMap;

public class ShipperLoadPlan {
	private String leanLoadID = null;
	private LinkedHashMap<String, ShipperLoadStop> stops = new LinkedHashMap<String, ShipperLoadStop>();
	
	public void addPONumber(String leanLogisticsLoadID, String stopID, String poNumber) throws Exception {
		validateInputField("LeanLoadID", leanLogisticsLoadID);
		validateInputField("StopID", stopID);
		validateInputField("PONumber", poNumber);
		
		// Only the first accepted call sets the load ID; later calls with a different ID still add
		// their PO but leave the ID unchanged.
		if (leanLoadID == null) {
			leanLoadID = leanLogisticsLoadID; 
		}
		
		// Duplicate PO numbers for a stop are kept, since the stop appends without checking.
		if (stops.containsKey(stopID)) {
			ShipperLoadStop loadStop = stops.get(stopID);
			loadStop.addPurchaseOrderNumber(poNumber);
		} else {
			ShipperLoadStop loadStop = new ShipperLoadStop();
			loadStop.addPurchaseOrderNumber(poNumber);
			loadStop.setStopID(stopID);
			stops.put(stopID, loadStop);
		}
	}

	public ShipperLoadStop[] getStops() {
		ShipperLoadStop[] loadStops = new ShipperLoadStop[stops.size()];
		stops.values().toArray(loadStops);
		return(loadStops);
	}
	public String getLeanLoadID() {
		return leanLoadID;
	}

	public void setLeanLoadID(String leanLoadID) {
		this.leanLoadID = leanLoadID;
	}
	
	private void validateInputField(String fieldName, String data) throws Exception {
		if (data == null) {
			throw new Exception(fieldName + " received a null value.  Null values are not supported at this time.");
		}
		
		// Whitespace-only values count as empty, so " " is rejected just like "".
		if ("".equals(data.trim())) {
			throw new Exception(fieldName + " received an empty value.  Empty values are not supported at this time.");
		}
	}
	
	@Override
	public String toString() {
		// Example: load L1, stop S1 with P1 and P2, and stop S2 with P3 give "L1,S1:P1^P2;S2:P3".
		StringBuilder builder = new StringBuilder();
		builder.append(getLeanLoadID());
		builder.append(",");
		
		ShipperLoadStop[] stops = getStops();
		for (int x = 0; x < stops.length; x++) {
			builder.append(stops[x].getStopID());
			builder.append(":");
			String[] poNums = stops[x].getPurchaseOrderNumbers();
			for (int y = 0; y < poNums.length; y++) {
				builder.append(poNums[y]);
				if (y < poNums.length - 1) {
					builder.append("^");
				}
			}
			if (x < stops.length - 1) {
				builder.append(";");
			}
		}
		
		return(builder.toString());
	}
}
