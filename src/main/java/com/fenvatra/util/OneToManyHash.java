/*
 * Maps each parent to a list of distinct children kept in insertion order. A second map keys the
 * concatenated parent and child strings to a destination. add keeps each list free of duplicates,
 * and the two filtered add methods first reject null or blank strings. The getters return the live
 * maps.
 */
package com.fenvatra.util;

import java.util.ArrayList;
import java.util.HashMap;

public class OneToManyHash {    
	private HashMap<Object, ArrayList<Object>> parentHash = null;
	private HashMap<String, String> destHash = null;

        
	public OneToManyHash() {
		parentHash = new HashMap<Object, ArrayList<Object>>();
		destHash = new HashMap<String, String>();
        }
		
	public HashMap<Object, ArrayList<Object>> getParentHash() { return parentHash; }

	public HashMap<String, String> getDestHash() { return destHash; }

	/**
	 * The destination is stored even when add reports the pair already exists, so a later call
	 * overwrites the earlier destination. Plain concatenation makes ("ab","c") and ("a","bc")
	 * share the key "abc".
	 */
	public boolean addIfAllNotNullAndNotEmpty(String parent, String child, String destination){
	    boolean added = false;
	    if(parent!=null && child!=null && destination!=null)
		if(!parent.trim().equals("") && !child.trim().equals("") && !destination.trim().equals("")){
		    added = add(parent,child);
		    destHash.put(parent+child,destination);
                }
            return added;
        }

	public boolean addIfBothNotNullAndNotEmpty(String parent, String child){
	    return parent!=null && child!=null && !parent.trim().equals("") && !child.trim().equals("") && add(parent,child);
        }
       
	/**
	 * Returns true only when the child was new for that parent. The duplicate check uses the
	 * list's equals-based contains, so its cost grows with the list length.
	 */
	public boolean add(Object parent, Object child) {
		boolean added = false;
		if(parentHash.containsKey(parent)){
			if(!parentHash.get(parent).contains(child)){
				parentHash.get(parent).add(child);
				added = true;
			}
		} else {
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(child);
			parentHash.put(parent, list);
			added = true;
		}
		return added;
	}

	/**
	 * Returns null for an unknown parent; otherwise it returns the stored list itself.
	 */
	public ArrayList<Object> retrieveChildren(Object parent){
	    return parentHash.get(parent);
        }

	public String retriveDestination(String parent, String child){
	    return destHash.get(parent+child);
        }
}
