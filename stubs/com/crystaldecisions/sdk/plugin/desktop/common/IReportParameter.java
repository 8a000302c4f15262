/*
 * Stand-in for a report parameter (prompt) of the report server. Value types: 0 to 6; a type 3
 * parameter may take a range.
 */
package com.crystaldecisions.sdk.plugin.desktop.common;

public interface IReportParameter {

	String getParameterName();

	int getValueType();

	boolean isRangeValueSupported();

	IReportParameterValues getDefaultValues();

	IReportParameterValues getCurrentValues();
}
