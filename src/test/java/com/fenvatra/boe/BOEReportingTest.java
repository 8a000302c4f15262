/*
 * Tests BOEReporting against a ReportServer that is started once per class from
 * config/boe-server.properties on a free port. Every test logs on to that server's address. Most
 * tests log on through BOEConnectionThread with explicit credentials. One test passes no
 * credentials, so the logon is read from a properties file in the working folder. The tests run a
 * report, look up report ids by folder path and check that a bad password is rejected.
 */
package com.fenvatra.boe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.standin.ReportServer;

/**
 * BOEReporting against the report server stand-in with the shipped config/boe-server.properties.
 */
public class BOEReportingTest {

	private static ReportServer server;
	private static String cms;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ReportServer("config/boe-server.properties");
		cms = "127.0.0.1:" + server.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static BOEReporting logon() throws SDKException {
		return new BOEReporting(new BOEConnectionThread("Administrator", "boe-admin", cms, "secEnterprise"));
	}

	@Test
	public void runReportMakesAFinishedInstance() throws Exception {
		BOEReporting boer = logon();
		boer.runReport(9, "Purchase Order Number=1|Order ID=2");
		IInfoObject report = boer.getReport(9);
		// The one runReport call should leave report 9 with exactly one child instance. The next
		// property then gives the id of that instance.
		assertEquals(1, report.properties().getProperty("SI_CHILDREN").getValue());
		int instance = (Integer) report.properties().getProperty("SI_LAST_SUCCESSFUL_INSTANCE_ID").getValue();
		assertFalse(boer.checkFailed(instance, 1000));
		boer.disconnect();
	}

	@Test
	public void runReportLogsOnWhenTheConnectionGivenIsNot() throws Exception {
		// connect() reads the logon from the working folder
		Path props = Files.writeString(Paths.get("BOEConnection.properties"),
				"boeUser=Administrator\nboePassword=boe-admin\nboeServer=" + cms + "\nboeAuthentication=secEnterprise\n");
		try {
			BOEReporting boer = new BOEReporting(new BOEConnectionThread());
			boer.runReport(7, "Trading Partner=Acme Foods");
			boer.disconnect();
		} finally {
			// The file is deleted in finally, so a failing run does not leave a logon file in the
			// working folder for later tests to read.
			Files.delete(props);
		}
	}

	@Test
	public void getReportIdInPathPicksTheReportOfThatPath() throws Exception {
		BOEReporting boer = logon();
		// The same report name sits in more than one folder, so the path decides the id: 7 under
		// the user folder and 3 at the top level. A path that holds no such report throws.
		assertEquals(7, boer.getReportIdInPath("EDI Drilldown.rpt", "/User Folders/sampleuser/EDI Reports"));
		assertEquals(3, boer.getReportIdInPath("EDI Drilldown.rpt", "/EDI Reports"));
		assertThrows(Exception.class, () -> boer.getReportIdInPath("EDI Drilldown.rpt", "/User Folders/other/EDI Reports"));
		boer.disconnect();
	}

	@Test
	public void aWrongPasswordFailsTheLogon() {
		assertThrows(SDKException.class, () -> new BOEConnectionThread("Administrator", "wrong", cms, "secEnterprise"));
	}
}
