/*
 * Stand-in for a from-to value of a report parameter.
 */
package com.crystaldecisions.sdk.plugin.desktop.common;

public interface IReportParameterRangeValue {

	IReportParameterSingleValue getFromValue();

	IReportParameterSingleValue getToValue();
}
