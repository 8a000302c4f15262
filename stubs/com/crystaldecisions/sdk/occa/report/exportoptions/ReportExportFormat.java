/*
 * Stand-in for the RAS export formats.
 */
package com.crystaldecisions.sdk.occa.report.exportoptions;

public enum ReportExportFormat {
	text, PDF, characterSeparatedValues, tabSeparatedText, MSExcel, MSWord, RTF
}
