/*
 * Stand-in for a report parameter of the report server (see ReportServer's settings).
 */
package com.crystaldecisions.standin;

import java.io.Serializable;

import com.crystaldecisions.sdk.plugin.desktop.common.IReportParameter;
import com.crystaldecisions.sdk.plugin.desktop.common.IReportParameterValues;

public class ReportParameter implements IReportParameter, Serializable {

	private final String name;
	private final int valueType;
	private final boolean rangeValueSupported;
	final ParameterValues defaults = new ParameterValues();
	final ParameterValues current = new ParameterValues();

	ReportParameter(String name, int valueType, boolean rangeValueSupported) {
		this.name = name;
		this.valueType = valueType;
		this.rangeValueSupported = rangeValueSupported;
	}

	public String getParameterName() {
		return name;
	}

	public int getValueType() {
		return valueType;
	}

	public boolean isRangeValueSupported() {
		return rangeValueSupported;
	}

	public IReportParameterValues getDefaultValues() {
		return defaults;
	}

	public IReportParameterValues getCurrentValues() {
		return current;
	}
}
