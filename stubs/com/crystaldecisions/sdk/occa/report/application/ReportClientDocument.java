/*
 * Stand-in for a report opened through the RAS report service: it exports the report as the
 * stand-in report server renders it (see com.crystaldecisions.standin.ReportServer), as a minimal
 * PDF, or as plain text for every other format.
 */
package com.crystaldecisions.sdk.occa.report.application;

import java.io.ByteArrayInputStream;

import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.standin.InfoObject;

public class ReportClientDocument {

	private final InfoObject.Report report;

	public ReportClientDocument(InfoObject.Report report) {
		this.report = report;
	}

	public PrintOutputController getPrintOutputController() {
		return new PrintOutputController();
	}

	public class PrintOutputController {

		public ByteArrayInputStream export(ReportExportFormat format) {
			return new ByteArrayInputStream(report.render(format == ReportExportFormat.PDF));
		}
	}
}
