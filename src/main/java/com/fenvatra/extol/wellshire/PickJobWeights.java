package com.fenvatra.extol.wellshire;

import java.util.LinkedList;

/**
 * Simple representation of the item weights associated to a pick job.
 */
public class PickJobWeights {
	private Integer pickJob = null;
	private String itemNumber = null;
	private LinkedList<Double> list = new LinkedList<Double>();	

	public Integer getPickJob() {
		return pickJob;
	}

	public void setPickJob(Integer pickJob) {
		this.pickJob = pickJob;
	}
	
	public String getItemNumber() {
		return itemNumber;
	}
	
	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}
	
	/**
	 * Weights are handed out in the order added.
	 */
	public void addWeight(Double weight) {
		list.add(weight);
	}
	
	/**
	 * @return The next weight of the current item, or null if no weights remain.
	 */
	public Double getNextWeight() {
		// Each weight is removed as it is returned, so it is read only once. An added null weight
		// looks the same as no weights left.
		if (!list.isEmpty()) {
			return(list.poll());
		} else {
			return(null);
		}
	}
}
