/*
 * Stand-in for the report viewer's export control (a web viewer, not rebuilt): it only keeps the
 * report and options it is given.
 */
package com.crystaldecisions.report.web.viewer;

import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.exportoptions.ExportOptions;

public class ReportExportControl {

	private ReportClientDocument reportSource;
	private ExportOptions exportOptions;

	public void setReportSource(ReportClientDocument reportSource) {
		this.reportSource = reportSource;
	}

	public void setExportOptions(ExportOptions exportOptions) {
		this.exportOptions = exportOptions;
	}
}
