/*
 * Stand-in for the RAS report state of a viewer request.
 */
package com.crystaldecisions.sdk.occa.report.reportsource;

import com.crystaldecisions.sdk.occa.report.data.Fields;

public class ReportStateInfo {

	private Fields parameterFields;

	public void setParameterFields(Fields parameterFields) {
		this.parameterFields = parameterFields;
	}
}
