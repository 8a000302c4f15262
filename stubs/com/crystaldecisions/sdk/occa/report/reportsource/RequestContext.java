/*
 * Stand-in for the RAS request context of a viewer request.
 */
package com.crystaldecisions.sdk.occa.report.reportsource;

public class RequestContext {

	private ReportStateInfo reportStateInfo;

	public void setReportStateInfo(ReportStateInfo reportStateInfo) {
		this.reportStateInfo = reportStateInfo;
	}
}
