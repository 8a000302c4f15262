/*
 * Runs the weekly TFM run through FenvatraFunctions.runTFMWeekly and checks both the mail
 * GreenMail receives and the rows left in the load database. The databases are built once and
 * shared by all tests, while the mail server, working folder and properties file are new for each
 * test. Dated INVH and INVD files are written to the folder and ARINVD rows to the V4 schema.
 * runTFMWeekly returns true in every case shown, including the failures, so the outcome is judged
 * from the mail.
 */
package com.fenvatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fenvatra.extol.bps.FenvatraFunctions;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * The weekly TFM reconciliation: a week of INVH_810/INVD_810 files is moved, merged, loaded into the
 * MySQL load database, compared with V4 ARINVD (driver stand-in) and mailed.
 */
public class TFMWeeklyTest {

	/**
	 * The load database is shared across tests, so a test that counts rows compares against the
	 * count it read first.
	 */
	private static final String LOAD = "v4t_tfmw_load";
	private GreenMail mail;
	private File dir;
	private String props;

	@BeforeClass
	public static void setUpDatabases() throws Exception {
		System.setProperty("transoft.url", TestDb.url("v4t_tfmw_{db}"));
		TestDb.create("v4t_tfmw_atl", TestDb.V4_SCHEMA);
		TestDb.create(LOAD, TestDb.TFM_SCHEMA);
	}

	@AfterClass
	public static void tearDownDatabases() throws Exception {
		TestDb.drop("v4t_tfmw_atl", LOAD);
		System.clearProperty("transoft.url");
	}

	@Before
	public void setUp() throws Exception {
		mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.start();
		dir = Files.createTempDirectory("tfm").toFile();
		props = new File(dir, "runtfmweekly.properties").getPath();
		// The files are named prefix plus yyyyMMdd, and a run covers numDays=7 days from the start
		// date. The moved files go into directoryPrefix plus the date.
		Files.write(new File(props).toPath(), ("inputDateFormat=yyyyMMdd\nnumDays=7\ndataFilePath=" + dir.getPath()
				+ "\ninvhFilePrefix=INVH_810_\ninvdFilePrefix=INVD_810_\ninvhFileName=TFM_880_INVH.dat\ninvdFileName=TFM_880_INVD.dat"
				+ "\ndirectoryPrefix=week_\ndirectoryDateFormat=yyyyMMdd\ntfmReportDateFormat=yyyy-MM-dd"
				+ "\nloadDatabase.connType=DIRECT\nloadDatabase.dbDriver=com.mysql.jdbc.Driver\nloadDatabase.dbUrl=" + TestDb.url(LOAD)
				+ "\nloadDatabase.dbUser=root\nloadDatabase.dbPassword=\nusqlDatabase.connType=DIRECT\nusqlDatabase.dbDriver=jdbc.transoft.Driver"
				+ "\nusqlDatabase.dbUrl=jdbc:transoft://v4:7000/ATL.udd\nusqlDatabase.dbUser=appuser\nusqlDatabase.dbPassword="
				+ "\nmail.smtp.host=127.0.0.1\nmail.smtp.port=" + mail.getSmtp().getPort() + "\n").getBytes());
	}

	@After
	public void tearDown() {
		mail.stop();
	}

	/**
	 * Returns today moved by offset days, in the given format. For example, day(2, "yyyy-MM-dd")
	 * is the date two days from now.
	 */
	private static String day(int offset, String format) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat(format).format(c.getTime());
	}

	private static String header(String invoice, String date, String charge) {
		// The charge is the 17th of 21 tab-separated fields, and the date fills fields 9 to 11 and
		// 16. The leading newline lets calls be chained after a column-title line.
		return "\n006376\t" + invoice + "\tS\tS\tS\tS\tS\tS\t" + date + "\t" + date + "\t" + date + "\tS\tS\tS\tS\t" + date + "\t" + charge + "\t0\t0\tS\tS";
	}

	private static String detail(String invoice, String upc, String cases, String cost, String dept) {
		// Cases are the 6th field, cost the 9th and the department the 10th of 16 fields.
		return "\n" + invoice + "\t" + upc + "\tV1\tWIDGET\tS\t" + cases + "\t0\t0\t" + cost + "\t" + dept + "\t0\t0\t0\tS\t0\t0";
	}

	private void write(String name, String lines) throws Exception {
		Files.write(new File(dir, name).toPath(), lines.getBytes());
	}

	private String body(MimeMessage m) throws Exception {
		// Takes the first body part and turns CRLF line ends into LF so the comparisons can use
		// plain "\n".
		return ((String) ((MimeMultipart) m.getContent()).getBodyPart(0).getContent()).replace("\r\n", "\n");
	}

	/** The week starts today, so TFMReport's load-date range finds the batches loaded by the run. */
	@Test
	public void weeklyReconciliationIsMailedAndSummed() throws Exception {
		String d0 = day(0, "yyyy-MM-dd"), d2 = day(2, "yyyy-MM-dd"), d6 = day(6, "yyyy-MM-dd");
		// Header charges are 30.00 + 5.00 = 35.0 and detail costs are 10 + 20 + 4 = 34.0, so the
		// mail has to open with the DO NOT match line. Cases: 2 + 3 = 5 shipped, -1 credit, total
		// 4.
		write("INVH_810_" + day(0, "yyyyMMdd"), "VENDOR\tINVOICE" + header("00000010100000", d0, "30.00"));
		write("INVD_810_" + day(0, "yyyyMMdd"), "INVOICE\tUPC" + detail("00000010100000", "12345", "2", "10.00", "7")
				+ detail("00000010100000", "12346", "3", "20.00", "7"));
		write("INVH_810_" + day(2, "yyyyMMdd"), "VENDOR\tINVOICE" + header("00000010200001", d2, "5.00"));
		// The 14-digit invoice 00000010200001 shows up in the report as INVOICE_NO 000000102 and
		// CHANGE_ID 00001.
		write("INVD_810_" + day(2, "yyyyMMdd"), "INVOICE\tUPC" + detail("00000010200001", "00000000000000", "-1", "4.00", "D1"));
		// Not an INVH or INVD file, so it must stay in the data folder.
		write("OTHER_" + day(1, "yyyyMMdd"), "stays");
		String arinvd = "INSERT INTO ARINVD (INVMKEY, CHGID, INVDTP, ARAMT, CARAMT, DISCAMT, CDISCAMT, EFFDT, ARCHECK, LOC, BILLTO) VALUES ";
		// The V4 total of 41.50 is 30 (key 101) + 4.50 (key 102's CARAMT, not its ARAMT of 5) + 7
		// (key 103). Key 104 with type M and key 105 at location 071 are left out.
		TestDb.exec("v4t_tfmw_atl", arinvd + "(101, 0, 'D', 30, 30, 0, 0, '" + d0 + "', 'K1', '077', 'TFM'), (102, 1, 'C', 5, 4.5, 0, 0, '" + d2
				+ "', 'K2', '077', 'TFM'), (103, 0, 'D', 7, 7, 0, 0, '" + d2 + "', 'K3', '077', 'TFM'), (104, 0, 'M', 9, 9, 0, 0, '" + d2
				+ "', 'K4', '077', 'TFM'), (105, 0, 'D', 9, 9, 0, 0, '" + d2 + "', 'K5', '071', 'TFM')");

		assertTrue(FenvatraFunctions.runTFMWeekly(props, day(0, "yyyyMMdd"), "ops@example.com"));

		File week = new File(dir, "week_" + day(0, "yyyyMMdd"));
		// The dated input files have been moved into the week folder.
		assertEquals(6, week.list().length);
		assertTrue(new File(dir, "OTHER_" + day(1, "yyyyMMdd")).exists());
		MimeMessage[] sent = mail.getReceivedMessages();
		assertEquals(1, sent.length);
		// The range runs from the start date to six days later, seven days inclusive.
		assertEquals("TFM Reconciliation Report " + d0 + " - " + d6, sent[0].getSubject());
		String body = body(sent[0]);
		assertTrue(body, body.startsWith("TFM Header and Detail file totals DO NOT match.\nINVH Total: 35.0\nINVD Total: 34.0\n"));
		assertTrue(body, body.contains("INVOICE_NO \t CHANGE_ID\n000000102\t00001\n"));
		assertTrue(body, body.contains("INVOICE_NO \t CHANGE_ID\n000000102 00001\n"));
		assertTrue(body, body.contains("INVMKEY\tCHGID\tARAMT\tCARAMT\tDISCAMT\tCDISCAMT\tEFFDT\tARCHECK\t\n102\t1\t5.00\t4.50\t0.00\t0.00\t" + d2
				+ "\tK2\t\n103\t0\t7.00\t7.00\t0.00\t0.00\t" + d2 + "\tK3\t\n"));
		assertTrue(body, body.contains("\n000000102\t00001\t00000000000000\tV1\tWIDGET\tD1\t\n"));
		assertTrue(body, body.endsWith("V4 Total Amount\n_________________\n41.50\n\nCase Totals\n_____________\n"
				+ "Cases Shipped: 5.0\nCase Credits: -1.0\nCase Total: 4.0"));

		// The summary over the same dates repeats the mailed totals, which shows that the batches
		// loaded by the run fall inside its load-date range.
		assertEquals("Header Total: 35.0\nDetail Total: 34.0\nWMS Total: 41.50\nCases Shipped: 5.0\nCase Credits: -1.0\nCase Total: 4.0",
				TFMReport.createTFMReportSummary(d0, d6, props));
	}

	/** A week without files cannot be loaded: the failure is mailed. */
	@Test
	public void weekWithoutFilesMailsTheFailure() throws Exception {
		// No files exist for this week. The subject still carries the seven-day range 2009-05-18 -
		// 2009-05-24.
		assertTrue(FenvatraFunctions.runTFMWeekly(props, "20090518", "ops@example.com"));
		MimeMessage[] sent = mail.getReceivedMessages();
		assertEquals("TFM Reconciliation Report FAILED 2009-05-18 - 2009-05-24", sent[0].getSubject());
		assertEquals("TFM Reconciliation Report failed. Could not load data files.", body(sent[0]));
	}

	/** A bad amount in the header file and one in the detail file after 1000 lines: both loads are removed and the failure mailed. */
	@Test
	public void weekWithBadAmountsIsRemovedAndMailedAsFailed() throws Exception {
		// Earlier tests may already have loaded batches into the shared database, so the count is
		// read first.
		String before = TestDb.rows(LOAD, "SELECT COUNT(*) FROM DataLoadHeader");
		StringBuilder lines = new StringBuilder("INVOICE\tUPC");
		// 1000 valid lines come first, so the bad detail line is the 1001st.
		for (int i = 0; i < 1000; i++)
			lines.append(detail("00000030100000", "12345", "1", "1.00", "7"));
		// "5.0O" and "1.0O" end in a letter, so neither amount is a number.
		write("INVH_810_20090601", "VENDOR\tINVOICE" + header("00000030100000", "2009-06-01", "1000.00") + header("00000030200000", "2009-06-01", "5.0O"));
		write("INVD_810_20090601", lines + detail("00000030200000", "12345", "1", "1.0O", "7"));
		assertTrue(FenvatraFunctions.runTFMWeekly(props, "20090601", "ops@example.com"));
		assertEquals("TFM Reconciliation Report failed. Could not load data files.", body(mail.getReceivedMessages()[0]));
		// No DataLoadHeader row is left behind, and neither table holds invoice 000000301, the
		// first nine digits of 00000030100000, even though its 1000 good lines came before the bad
		// one.
		assertEquals(before + "|0|0", TestDb.rows(LOAD, "SELECT (SELECT COUNT(*) FROM DataLoadHeader), (SELECT COUNT(*) FROM TFM_INVH_Data"
				+ " WHERE INVOICE_NO = '000000301'), (SELECT COUNT(*) FROM TFM_INVD_Data WHERE INVOICE_NO = '000000301')"));
	}
}
