/*
 * Stand-in for the report server's RAS report service: opens a report for export (see
 * com.crystaldecisions.standin.CmsClient).
 */
package com.crystaldecisions.sdk.occa.managedreports;

import java.util.Locale;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;

public interface IReportAppFactory {

	ReportClientDocument openDocument(IInfoObject report, int options, Locale locale) throws SDKException;
}
