/*
 * Stand-in for the default or current values of a report parameter.
 */
package com.crystaldecisions.sdk.plugin.desktop.common;

public interface IReportParameterValues {

	int size();

	Object get(int index);

	void clear();

	IReportParameterSingleValue addSingleValue();

	IReportParameterRangeValue addRangeValue();
}
