/*
 * Starts a MySQL instance through ReportsDb before each test and stops it after. The test seeds
 * ORH_OrderHeader, then runs createPOList to write the list file and updatePOList to flag rows
 * from that same file. The properties file written by db.props points both calls at that instance.
 */
package com.fenvatra.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fenvatra.reports.ReportsDb;

public class LawsonToolsTest {

	private ReportsDb db;

	@Before
	public void start() throws Exception {
		db = new ReportsDb("lawson");
		db.startMysql();
	}

	@After
	public void stop() throws Exception {
		db.stop();
	}

	/** createPOList lists the POs with an unflagged LAWSON 944; updatePOList (main's step) flags those 944s alone (not PO10's; an empty line flags none). */
	@Test
	public void listedPurchaseOrdersGetTheir944sFlagged() throws Exception {
		// Only PO1 is listed. The rows that differ from PO1's are PO2's 875 with purpose code
		// '05', PO10 with no 875 at all, and the 944 of another partner.
		db.mysql("INSERT INTO ORH_OrderHeader (PurchaseOrderNumber, Partner, PurposeCode, SetID, USER_1) VALUES "
				+ "('PO1', 'LAWSON', '00', '875', NULL), ('PO1', 'LAWSON', NULL, '944', NULL), "
				+ "('PO2', 'LAWSON', '05', '875', NULL), ('PO2', 'LAWSON', NULL, '944', NULL), "
				+ "('PO1', 'OTHER', NULL, '944', NULL), ('PO10', 'LAWSON', NULL, '944', NULL)");
		// The arguments after the file name alternate between key and value.
		String props = db.props("stagingdb.properties", "connType", "DIRECT", "dbDriver", "com.mysql.jdbc.Driver",
				"dbUrl", db.mysqlUrl);
		File list = new File(db.dir, "outputFile.txt");

		LawsonTools.createPOList(props, list.getPath());
		assertEquals("PO1\n", new String(Files.readAllBytes(list.toPath())));
		// An empty line is appended to the list, and updatePOList has to pass over it without
		// flagging anything.
		Files.write(list.toPath(), "\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);

		LawsonTools.updatePOList(props, list.getPath());
		// Only PO1's 944 for the listed partner gets Y. PO10 stays null although it starts with
		// "PO1", so the match on the order number is exact.
		assertEquals("PO1,LAWSON,875,null;PO1,LAWSON,944,Y;PO2,LAWSON,875,null;PO2,LAWSON,944,null;PO1,OTHER,944,null;PO10,LAWSON,944,null",
				ReportsDb.q(db.mysqlUrl, "SELECT PurchaseOrderNumber, Partner, SetID, USER_1 FROM ORH_OrderHeader"));
	}
}
