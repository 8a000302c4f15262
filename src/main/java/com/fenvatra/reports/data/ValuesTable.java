/*
 * Builds an HTML table where each column is a type and each row is a distinct value, and a cell
 * shows the value only if it was added under that column's type. addValue records each value under
 * its type and in one shared set of all values. toHtml then walks that shared set in sorted order
 * for the rows, and the types in first-insertion order for the columns.
 */
package com.fenvatra.reports.data;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeSet;

public class ValuesTable {

	/**
	 * Keys keep first-insertion order, which fixes the column order; each type's set holds its
	 * values sorted and without duplicates.
	 */
	private LinkedHashMap<String, TreeSet<String>> maps = new LinkedHashMap<String, TreeSet<String>>();
	/**
	 * Union of the values of all types; its sorted order gives the row order.
	 */
	private TreeSet<String> masterSet = new TreeSet<String>();

	/**
	 * Adding the same type and value twice changes nothing, because both sets ignore duplicates.
	 */
	public void addValue(String type, String value){
		if(!maps.containsKey(type))
			maps.put(type, new TreeSet<String>());
		
		if( !masterSet.contains(value))
			masterSet.add(value);
		
		if( !maps.get(type).contains(value))
			maps.get(type).add(value);
	}
	
	/**
	 * 
	 * @return a String formatted with HTML Code
	 */
	public String toHtml(){
		Iterator<String> typeIterator, valuesIterator;
		
		StringBuilder sb = new StringBuilder(); 
		sb.append("<table border=\"1\">\n\t<tr>");
		
		// First line, contains the names of the type(s) 
		typeIterator = maps.keySet().iterator();
		while(typeIterator.hasNext()) {
			sb.append("<th>").append(typeIterator.next());			
		}	
		sb.append("</tr>\n");	
		
		valuesIterator = masterSet.iterator();
		while(valuesIterator.hasNext()){
			sb.append("\t<tr>");
			String currentValue = valuesIterator.next();
			typeIterator = maps.keySet().iterator();
			while(typeIterator.hasNext()){
				Set<String> s = maps.get(typeIterator.next());
				// Example from main: the row for "value1A" gets value1A, a blank cell and value1A,
				// because only type1 and type3 hold it.
				String tmp = (s.contains(currentValue) ? currentValue : "&nbsp;");
				sb.append("<td>").append(tmp);
			}
			sb.append("</tr>\n");
		}
		sb.append("</table>\n");
		return sb.toString();
	}
	
	/**
	 * Demo output has columns type1, type2 and type3, and rows value1A, value1C, value2A, value2B
	 * and value3B in sorted order.
	 */
	public static void main(String[] args){
		ValuesTable vc = new ValuesTable();
		vc.addValue("type1", "value1A");		
		vc.addValue("type1", "value1A");

		vc.addValue("type2", "value2A");
		vc.addValue("type2", "value2B");
	
		vc.addValue("type3", "value1A");
		vc.addValue("type3", "value1C");
		vc.addValue("type3", "value2A");
		vc.addValue("type3", "value3B");
		System.out.println(vc.toHtml());
	}
}
