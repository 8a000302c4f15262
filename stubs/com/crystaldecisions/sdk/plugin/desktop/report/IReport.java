/*
 * Stand-in for a report (or report instance) of the report server, with its parameters.
 */
package com.crystaldecisions.sdk.plugin.desktop.report;

import java.util.List;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;

public interface IReport extends IInfoObject {

	List getReportParameters() throws SDKException;
}
