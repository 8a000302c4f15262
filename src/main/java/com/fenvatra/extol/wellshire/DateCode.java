/*
 * Collects the pick-job quantities recorded under one date string and sums them on request.
 * WellshireItem owns one of these and fills it through addPickJob.
 */
package com.fenvatra.extol.wellshire;

import java.util.ArrayList;

public class DateCode {
	private String date = null;	
	private ArrayList<PickJobQuantity> pickJobQuantities = new ArrayList<PickJobQuantity>();

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	
	public void addPickJobQuantity(PickJobQuantity pickJobQuantity) {
		pickJobQuantities.add(pickJobQuantity);
	}
	
	public PickJobQuantity[] getPickJobQuantities() {
		PickJobQuantity[] quantities = new PickJobQuantity[pickJobQuantities.size()];
		pickJobQuantities.toArray(quantities);
		return(quantities);
	}
	
	/**
	 * 
	 * @return The total pick quantities of the date code.
	 */
	public Integer getTotalPickQuantity() {
		// Quantities are added as int in list order, e.g. 3, 5 and 2 give 10, and an empty list
		// gives 0. A null quantity throws NullPointerException, and a sum past Integer.MAX_VALUE
		// wraps negative.
		int retVal = 0;
		
		for (int x=0; x < pickJobQuantities.size(); x++) {
			PickJobQuantity quantity = pickJobQuantities.get(x);
			retVal += quantity.getQuantity().intValue();
		}
		
		return(retVal);
	}
}
