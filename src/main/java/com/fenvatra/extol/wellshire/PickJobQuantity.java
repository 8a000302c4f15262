/*
 * Pairs a pick job number with a quantity; both stay null until set, and DateCode sums the
 * quantities.
 */
package com.fenvatra.extol.wellshire;

public class PickJobQuantity {
	
	private Integer pickJob = null;
	private Integer quantity = null;
	
	public Integer getPickJob() {
		return pickJob;
	}
	
	public void setPickJob(Integer pickJob) {
		this.pickJob = pickJob;
	}
	
	public Integer getQuantity() {
		return quantity;
	}
	
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
}
