/*
 * Runs DatabaseCompare against live databases: two MariaDB schemas built from the project's schema
 * files, and a Derby network server that holds the EI_CONTROL tables. setUp builds everything once
 * for the class and seeds one control chain (ISA, GS, ST, XREF). Each test then adds only its own
 * EIDELQ or invoice rows. System properties set here must be in place before DatabaseCompare runs,
 * and tearDown clears them again.
 */
package com.fenvatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import com.fenvatra.extol.EiDerby;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DatabaseCompare's main matches V4 EIDELQ rows (driver stand-in on MariaDB) against the tracking
 * database, a Derby network server started here; the invalid-invoice check reads the load database.
 */
public class DatabaseCompareTest {

	/**
	 * Shared by both tests; started once in setUp and shut down in tearDown.
	 */
	private static NetworkServerControl derby;
	/**
	 * Host and port of the Derby server. It is handed to the code under test through the
	 * tracking.address property, which only the matching test sets.
	 */
	private static String tracking;

	@BeforeClass
	public static void setUp() throws Exception {
		System.setProperty("transoft.url", TestDb.url("v4t_dc_{db}"));
		TestDb.create("v4t_dc_orl", TestDb.V4_SCHEMA);
		TestDb.create("v4t_dc_load", TestDb.TFM_SCHEMA);
		// Derby keeps its databases under this folder, so a fresh temporary folder is used unless
		// the caller has already chosen one.
		if (System.getProperty("derby.system.home") == null)
			System.setProperty("derby.system.home", Files.createTempDirectory("derby").toString());
		derby = EiDerby.startServer();
		tracking = "localhost:" + EiDerby.port(derby);
		try (Connection c = DriverManager.getConnection("jdbc:derby://" + tracking + "/app_temp;create=true", "appuser", "x");
				Statement s = c.createStatement()) {
			// runSchema runs only the statements that start with the given prefix, so from the
			// load schema only the EI_CONTROL table definitions are created in Derby.
			TestDb.runSchema(c, TestDb.TFM_SCHEMA, "CREATE TABLE EI_CONTROL");
			// The file name has a trailing blank; the expected Match line shows it as
			// "in/acme856.edi" with the blank removed.
			s.executeUpdate("INSERT INTO EI_CONTROL_ISA (ISA_REC_ID, FILE_NAME) VALUES (1, 'in/acme856.edi ')");
			s.executeUpdate("INSERT INTO EI_CONTROL_GS VALUES (1, 1)");
			// The two ST rows sit at locations 071 and 073. XREF 2, carrying reference REF9, hangs
			// on ST 2, so it exists only at 073.
			s.executeUpdate("INSERT INTO EI_CONTROL_ST (ST_REC_ID, GS_REC_ID, LOC) VALUES (1, 1, '071'), (2, 1, '073')");
			s.executeUpdate("INSERT INTO EI_CONTROL_XREF (XREF_ID, ST_REC_ID, MSGID, PARTNER, PO, REFID, PRONO) VALUES (1, 1, '856', 'ACME', 'PO1', 'R1', 'PRO1'), (2, 2, '875', 'ACME', 'X', 'REF9', 'X')");
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		derby.shutdown();
		TestDb.drop("v4t_dc_orl", "v4t_dc_load");
		System.clearProperty("transoft.url");
		System.clearProperty("tracking.address");
	}

	/** Pending 071 rows: a match on PO is set 'C'; a match only at location 073 and a blank reference stay 'P'. */
	@Test
	public void mainMatchesPendingDeliveriesWithTracking() throws Exception {
		// Key 1 matches XREF 1 on partner, 856 and PO1 once the trailing blanks of 'ACME ' and
		// 'PO1 ' are trimmed. Key 2's REF9 exists only at 073. Key 3 has a blank reference. Key 4
		// is at location 072 and never reaches the report.
		TestDb.exec("v4t_dc_orl", "INSERT INTO EIDELQ (DELQKEY, LOC, PARTNER, TSETID, CUSTREF, DELQSTAT, ADDDT, ADDTM) VALUES "
				+ "(1, '071', 'ACME ', '856', 'PO1 ', 'P', '2026-12-01', 1015), (2, '071', 'ACME', 'C75', 'REF9', 'P', '2026-12-01', 1016), "
				+ "(3, '071', 'ACME', '856', '  ', 'P', '2026-12-01', 1017), (4, '072', 'ACME', '856', 'PO1', 'P', '2026-12-01', 1018)");
		// Set only here, just before main runs; tearDown clears it.
		System.setProperty("tracking.address", tracking);
		// main writes this report into the working folder, so the finally block deletes it even
		// when an assertion fails.
		File out = new File("EDI_Comparison.dat");
		try {
			DatabaseCompare.main(new String[] {"start", "end"});
			List<String> lines = Files.readAllLines(out.toPath());
			// A Match line adds the tracking file name, REFID and PRONO. The Unmatched and
			// ZeroLengthCustRef lines stop after the reference, date and time.
			assertEquals("Match| 1|ACME|856|PO1|in/acme856.edi|R1|PRO1|2026-12-01|1015", lines.get(0));
			assertEquals("Unmatched| 2|ACME|C75|REF9|2026-12-01|1016", lines.get(1));
			assertEquals("ZeroLengthCustRef| 3|ACME|856||2026-12-01|1017", lines.get(2));
			assertEquals(3, lines.size());
		} finally {
			out.delete();
		}
		// Only key 1 moves from P to C. Key 4, which was never reported, also stays P.
		assertEquals("1|C,2|P,3|P,4|P", TestDb.rows("v4t_dc_orl", "SELECT DELQKEY, DELQSTAT FROM EIDELQ ORDER BY DELQKEY"));
	}

	/** Zero UPCs and blank or missing store departments of the one batch are listed. */
	@Test
	public void invalidInvoicesOfTheBatch() throws Exception {
		String insert = "INSERT INTO TFM_INVD_Data (DLH_BatchID, INVOICE_NO, CHANGE_ID, RD_UPC_EAN, VENDOR_ITEM, DESCRIPTION, STORE_POS_DPT) VALUES ";
		// Rows 1 to 3 of batch 5 are invalid: a zero UPC, a NULL department and an empty
		// department. Row 4 is valid. Row 5 is invalid but belongs to batch 6.
		TestDb.exec("v4t_dc_load", insert + "(5, '000000001', '00000', '0', 'V', 'D', '7'), (5, '000000002', '00000', '12', 'V', 'D', NULL), "
				+ "(5, '000000003', '00000', '12', 'V', 'D', ''), (5, '000000004', '00000', '12', 'V', 'D', '7'), (6, '000000005', '00000', '0', 'V', 'D', NULL)");
		try (Connection c = DriverManager.getConnection(TestDb.url("v4t_dc_load"))) {
			// The check takes only the batch id, so the load connection is handed over through
			// setDBCon before the check is called.
			DatabaseCompare.setDBCon(c);
			String report = DatabaseCompare.checkForInvalidInvoices(5);
			// A NULL department prints as "null" while an empty one prints as nothing. Every
			// field, the last included, is followed by a tab.
			assertTrue(report, report.contains("\n000000001\t00000\t0\tV\tD\t7\t\n000000002\t00000\t12\tV\tD\tnull\t\n000000003\t00000\t12\tV\tD\t\t\n"));
			assertFalse(report, report.contains("000000004") || report.contains("000000005"));
		}
	}
}
