/*
 * Checks two tools against a ReportsDb that has a V4 schema LYN, shared by both tests and stopped
 * after the class. DataFixer reads X12 files named in a list and writes CUSTLINE into OECODT.
 * RestrictedChecker joins V4 pick tables with the EI_CONTROL tables in MySQL and prints to
 * System.out, which the test captures.
 */
package com.fenvatra.util.nestle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fenvatra.reports.ReportsDb;

public class NestleTest {

	private static ReportsDb db;

	@BeforeClass
	public static void start() throws Exception {
		db = new ReportsDb("nestle", "LYN");
	}

	@AfterClass
	public static void stop() throws Exception {
		db.stop();
	}

	/** Each 940's LX numbers go, in read order, into CUSTLINE of the order lines whose item matches; a 947 before it is read past. */
	@Test
	public void dataFixerSetsTheCustomerLines() throws Exception {
		// Order 500 has the partner the 940 names, and order 501 has the same order number ORD9
		// under another partner. Lines A, B and C belong to order 500.
		db.v4("LYN", "INSERT INTO OECOHD VALUES (500, '042', 'ORD9', 'NESTLE'), (501, '042', 'ORD9', 'OTHER')",
				"INSERT INTO OECODT (FORDER, LINENO, ITEM) VALUES (500, 1, 'A'), (500, 2, 'B'), (500, 3, 'C'), (501, 1, 'A')");
		String isa = "ISA*00*          *00*          *ZZ*NESTLE         *ZZ*FENVATRA       *261217*1200*U*00401*000000001*0*P*>~";
		File edi = new File(db.dir, "940.x12");
		Files.write(edi.toPath(), (isa + "\nGS*OW*NESTLE*FENVATRA*20261217*1200*1*X*004010~\nST*947*0001~W15*20261217*ADJ1~"
				+ "W19*AA*10*CA**VN*A~N9*PC*B1~N9*LV*PAL1~SE*6*0001~ST*940*0002~"
				+ "W05*N*ORD9*PO1~N1*ST*SHOP*9*123~LX*10~W01*5*CA**VN*A~LX*20~W01*2*CA**VN*X~LX*30~W01*1*CA**VN*C~"
				+ "SE*9*0002~GE*1*2~IEA*1*000000001~\n").getBytes());
		// The list holds one EDI file path per line.
		File list = new File(db.dir, "list.txt");
		Files.write(list.toPath(), (edi.getPath() + "\n").getBytes());
		String props = db.props("v4.properties", "v4.connType", "DIRECT", "v4.dbDriver", "jdbc.transoft.Driver",
				"v4.dbUrl", ReportsDb.v4Url("LYN"));

		DataFixer.main(new String[] { props, list.getPath(), "true" });

		assertEquals("500,1,10;500,2,null;500,3,30;501,1,null",
				ReportsDb.q(ReportsDb.v4Url("LYN"), "SELECT FORDER, LINENO, CUSTLINE FROM OECODT ORDER BY FORDER, LINENO"));
	}

	/** A pick counts when the newest 947 detail processed by its start is RES, printed in the header's column order; one with none is unmatched. */
	@Test
	public void restrictedCheckerPrintsTheRestrictedPicks() throws Exception {
		// Only this test needs MySQL.
		db.startMysql();
		// Order 600 has four picks. P1 (I1, B1) starts at 09:05. P2 is item I2 with batch B2. P3
		// (I1, B1) starts at 11:00. P4 (I1, B1) also has a TCM203 row.
		db.v4("LYN", "INSERT INTO TCM211 (LOC, STORACCT, ITEM, PCKJOB, FORDER, LINE, LOT, UOM, BEGDATE, BEGTIME, PID, CYCLE) VALUES "
				+ "('042', 'NESTLE', 'I1', 7, 600, 1, 'L1', 'CS', '2026-12-10', 90500, 'P1', 3), "
				+ "('042', 'NESTLE', 'I2', 8, 600, 2, 'L2', 'CS', '2026-12-10', 90500, 'P2', 1), "
				+ "('042', 'NESTLE', 'I1', 9, 600, 3, 'L3', 'CS', '2026-12-10', 110000, 'P3', 1), "
				+ "('042', 'NESTLE', 'I1', 10, 600, 4, 'L4', 'CS', '2026-12-10', 90500, 'P4', 1)",
				"INSERT INTO PID600 VALUES ('P1', 'B1'), ('P2', 'B2'), ('P3', 'B1'), ('P4', 'B1')",
				"INSERT INTO OEEODT VALUES (600, 1, 'A'), (600, 2, 'A'), (600, 3, 'A'), (600, 4, 'A')",
				"INSERT INTO TCM203 VALUES ('042', 600, 4, 'P4')");
		db.mysql("INSERT INTO EI_CONTROL_ISA (ISA_REC_ID, PARTKEY, PROCESSED_DATETIME, INTCHG_DATETIME) VALUES "
				+ "(1, 84, '2026-12-10 08:00:00', '2026-12-10 07:55:00'), (2, 84, '2026-12-10 10:00:00', '2026-12-10 09:55:00')",
				"INSERT INTO EI_CONTROL_GS (GS_REC_ID, ISA_REC_ID) VALUES (1, 1), (2, 2)",
				"INSERT INTO EI_CONTROL_ST (ST_REC_ID, GS_REC_ID) VALUES (1, 1), (2, 2)",
				"INSERT INTO EI_CONTROL_XREF (XREF_ID, ST_REC_ID, DIRECTION) VALUES (1, 1, 'I'), (2, 2, 'I')",
				"INSERT INTO EI_CONTROL_DETAIL (XREF_REC_ID, PRODUCT, BATCH, STATUS) VALUES (1, 'I1', 'B1', 'RES'), (2, 'I1', 'B1', 'AVL')");
		// The checker takes its MySQL connection from these properties, so they are cleared in the
		// finally block to keep them from other tests.
		System.setProperty("restricted.mysql.url", db.mysqlUrl);
		System.setProperty("restricted.mysql.user", "root");
		System.setProperty("restricted.mysql.password", "");
		PrintStream stdout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			RestrictedChecker.main(new String[] { "2026-12-10", "2026-12-10" });
		} finally {
			System.setOut(stdout);
			System.clearProperty("restricted.mysql.url");
			System.clearProperty("restricted.mysql.user");
			System.clearProperty("restricted.mysql.password");
		}
		String out = buf.toString();
		assertTrue(out, out.contains("\tcustgrade\tcycle\n2026-12-10_08:00:00\t2026-12-10_09:05:00\t2026-12-10_07:55:00\t600\tL1\t7\t1\tP1\tB1\tI1\tRES\tA\t3\n"
				+ "1 RES records found\n1 without matches\n"));
	}
}
