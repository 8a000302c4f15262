/*
 * Stand-in for the report server SDK's session (see ReportServer): the logged-on enterprise
 * session, which is also its InfoStore service and its RAS report service. Each call goes to the
 * stand-in server named by the CMS name given at logon ("host:port"), on POST /cms.
 */
package com.crystaldecisions.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.managedreports.IReportAppFactory;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;

public class CmsClient implements IEnterpriseSession, IInfoStore, IReportAppFactory {

	private final String cms;
	private boolean loggedOff;

	/** Logs on; a wrong user, password or authentication, or a CMS that can't be reached, fails. */
	public CmsClient(String user, String password, String cms, String authentication) throws SDKException {
		this.cms = cms;
		call("logon", user, password, authentication);
	}

	public Object getService(String name) throws SDKException {
		return getService("", name);
	}

	public Object getService(String server, String name) throws SDKException {
		if (name.equals("InfoStore") || name.equals("RASReportService")) {
			return this;
		}
		throw new SDKException("No service " + name + " on " + cms, null);
	}

	public void logoff() {
		loggedOff = true;
	}

	public IInfoObjects query(String query) throws SDKException {
		InfoObjects result = (InfoObjects) call("query", query);
		for (Object o : result) {
			((InfoObject) o).store = this;
		}
		return result;
	}

	public void schedule(IInfoObjects objects) throws SDKException {
		call("schedule", objects);
	}

	public void commit(IInfoObjects objects) throws SDKException {
		call("commit", objects);
	}

	/** Opens the report as committed on the server. */
	public ReportClientDocument openDocument(IInfoObject report, int options, Locale locale) throws SDKException {
		return new ReportClientDocument((InfoObject.Report) query("SELECT * FROM CI_INFOOBJECTS WHERE SI_ID=" + report.getID()).get(0));
	}

	private Object call(Object... request) throws SDKException {
		if (loggedOff) {
			throw new SDKException("The session on " + cms + " is logged off", null);
		}
		Object result;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + cms + "/cms").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(ReportServer.bytes(request));
			}
			try (InputStream in = c.getInputStream()) {
				result = ReportServer.read(in);
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new SDKException("The CMS " + cms + " can't be reached: " + e, e);
		}
		if (result instanceof SDKException) {
			throw (SDKException) result;
		}
		return result;
	}
}
