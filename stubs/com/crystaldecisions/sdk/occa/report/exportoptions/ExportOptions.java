/*
 * Stand-in for the RAS export options of a viewer's export control.
 */
package com.crystaldecisions.sdk.occa.report.exportoptions;

public class ExportOptions {

	private ReportExportFormat exportFormatType;

	public void setExportFormatType(ReportExportFormat exportFormatType) {
		this.exportFormatType = exportFormatType;
	}
}
