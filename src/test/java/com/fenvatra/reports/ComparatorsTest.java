/*
 * Runs the report jobs against a ReportsDb holding V4 data for udd ATL plus a Derby server, and
 * catches their mail in a GreenMail SMTP server on a free port. start points the JVM's default
 * mail session at that server, and stop removes those two keys again so later tests are not
 * affected. clearMail empties the mailboxes before each test, so every test finds its own message
 * at index 0. Rows are never deleted between tests, so each test keeps apart by its own locations,
 * keys or partners. Each test inserts rows with db.v4 and db.derby, calls a job, and checks the
 * mail subject and HTML or the printed output.
 */
package com.fenvatra.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

public class ComparatorsTest {

	private static ReportsDb db;
	private static GreenMail mail;
	/**
	 * The default session's own Properties object, kept so stop can remove the keys set here.
	 */
	private static Properties smtp;

	@BeforeClass
	public static void start() throws Exception {
		mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.start();
		// sendTextAndHtml sends through the JVM's default mail session, which GreenMail may have made first.
		smtp = Session.getDefaultInstance(System.getProperties()).getProperties();
		smtp.setProperty("mail.smtp.host", "127.0.0.1");
		smtp.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
		// The V4 database for ATL is created and loaded by the constructor; Derby is started here,
		// MariaDB is not.
		db = new ReportsDb("rep", "ATL");
		db.startDerby();
	}

	@AfterClass
	public static void stop() throws Exception {
		smtp.remove("mail.smtp.host");
		smtp.remove("mail.smtp.port");
		mail.stop();
		db.stop();
	}

	@Before
	public void clearMail() throws Exception {
		mail.purgeEmailFromAllMailboxes();
	}

	private String invoiceProps() throws Exception {
		// V4 as source, Derby as target, and the GreenMail host for mail.
		return db.props("inv.properties", "srcDriver", "jdbc.transoft.Driver", "srcUrl", ReportsDb.v4Url("ATL"),
				"trgDriver", "org.apache.derby.jdbc.ClientDriver", "trgUrl", db.derbyUrl,
				"smtpServer", "127.0.0.1", "fromEmail", "edi@example.com");
	}

	private String dbProps() throws Exception {
		// v4, db and ebi connections, with db and ebi both on the same Derby database.
		return db.props("cmp.properties", "v4.connType", "DIRECT", "v4.dbDriver", "jdbc.transoft.Driver",
				"v4.dbUrl", ReportsDb.v4Url("ATL"), "db.connType", "DIRECT",
				"db.dbDriver", "org.apache.derby.jdbc.ClientDriver", "db.dbUrl", db.derbyUrl,
				"ebi.connType", "DIRECT", "ebi.dbDriver", "org.apache.derby.jdbc.ClientDriver", "ebi.dbUrl", db.derbyUrl,
				"smtpServer", "127.0.0.1", "fromEmail", "edi@example.com");
	}

	private static String html(MimeMessage m) throws Exception {
		// Takes the second body part, whose HTML the tests check; CRLF line ends become \n so the
		// expected strings can use \n.
		return ((String) ((MimeMultipart) m.getContent()).getBodyPart(1).getContent()).replace("\r\n", "\n");
	}

	/** Option 1: matched, differing, skipped (dept not set up), and missing (no dept) invoices. */
	@Test
	public void invoiceComparisonMailsTheDifferences() throws Exception {
		// 102 is 70 in V4 but 75 in the xref; 103 has no xref row and its dept D1 has only a blank
		// OECNTD entry; 104 has no ARINVM row.
		db.v4("ATL", "INSERT INTO ARINVD (INVMKEY, CHGID, INVDTP, ARAMT, CARAMT, EFFDT, LOC, BILLTO) VALUES "
				+ "(101, 0, 'I', 50, 50, '2026-12-02', '043', 'B1'), (102, 0, 'I', 70, 70, '2026-12-02', '043', 'B1'), "
				+ "(103, 0, 'I', 20, 20, '2026-12-03', '043', 'B1'), (104, 0, 'I', 30, 30, '2026-12-03', '043', 'B1'), "
				+ "(105, 0, 'M', 40, 40, '2026-12-03', '043', 'B1')",
				"INSERT INTO ARINVM VALUES (103, '043', 'C1', 'D1')", "INSERT INTO OECNTD VALUES ('043', 'C1', 'D1', ' ')");
		db.derby("INSERT INTO EI_CONTROL_XREF (FENVATRA_NUM, PARTNER, XREF_STATUS, TOTAL_AMOUNT, CNTRL, GRPCNTRL, DOCCNTRL) VALUES "
				+ "(101, 'ACME', 'A', 50, 1, 1, 1), (102, 'ACME', 'A', 75, 1, 1, 2), (104, 'ACME', 'I', 30, 1, 1, 3)");

		// Arguments: option, settings, location, bill-to, partner, date range, false for no change
		// keys, a number and the recipient.
		InvoiceComparator.main(new String[] { "1", invoiceProps(), "043", "B1", "ACME", "2026-12-01", "2026-12-31",
				"false", "2", "ops@example.com" });

		MimeMessage m = mail.getReceivedMessages()[0];
		assertEquals("Invoice Comparison: Total $ Different", m.getSubject());
		String out = html(m);
		assertTrue(out, out.contains("<tr><td>102<td>$70.00<td>$75.00<td>1<td>1<td>2</tr>"));
		assertTrue(out, out.contains("<tr><td>103<td>2026-12-03<td>$20.00<td>D1<td> not set up to send</tr>"));
		assertTrue(out, out.contains("<tr><td>104<td>2026-12-03<td>$30.00<td>Failed to find dept rec"));
		assertTrue(out, out.contains("<tr><th>Invoices</th><td>3</td></tr><tr><th>Amount</th><td>$150.00</td></tr>"));
		assertTrue(out, out.contains("<th>Difference</th><td>$25.00</td>"));
	}

	/** With changes the key is INVMKEY followed by CHGID in five digits. */
	@Test
	public void invoiceComparisonWithChangesKeysOnTheChangeId() throws Exception {
		db.v4("ATL", "INSERT INTO ARINVD (INVMKEY, CHGID, INVDTP, ARAMT, CARAMT, EFFDT, LOC, BILLTO) VALUES "
				+ "(12345, 7, 'I', 10, 10, '2026-12-02', '044', 'B2')");
		// 1234500007 is INVMKEY 12345 followed by CHGID 7 padded to 00007.
		db.derby("INSERT INTO EI_CONTROL_XREF (FENVATRA_NUM, PARTNER, XREF_STATUS, TOTAL_AMOUNT) VALUES (1234500007, 'BETA', 'A', 10)");

		InvoiceComparator.createAndSendWmsToSentReport(invoiceProps(), "044", "B2", "BETA", "2026-12-01", "2026-12-31",
				true, 1L, "ops@example.com");

		assertEquals("Invoice Comparison: Total $ Matches", mail.getReceivedMessages()[0].getSubject());
	}

	/** staticRunOBStage prints the outbound V4 documents that have no staged order header. */
	@Test
	public void ediDocComparisonPrintsTheUnstagedDocuments() throws Exception {
		// Row 4 is dated before the start date and row 5 has direction I; row 1's control
		// 000000009 matches the staged DOC_CNTRL_NUM 9, so only rows 2 and 3 print.
		db.v4("ATL", "INSERT INTO EITHDR VALUES (1, '063', 'ACME', '2026-12-02', 900, 1, '90', 'O'), "
				+ "(2, '063', 'ACME', '2026-12-03', 900, 1, '90', 'O'), (3, '063', 'BETA', '2026-12-03', 1000, 0, '10', 'O'), "
				+ "(4, '063', 'ACME', '2026-11-03', 900, 1, '90', 'O'), (5, '063', 'ACME', '2026-12-03', 900, 1, '90', 'I')",
				"INSERT INTO EITDOC VALUES (1, 1, '000000009', '810', 'T1'), (2, 1, '000000010', '810', 'T2')");
		db.derby("INSERT INTO \"ORH_OrderHeader\" (\"TBH_BatchID\", \"ORH_SurrogateNumber\", \"Partner\", \"Location\", \"SetID\", DOC_CNTRL_NUM) "
				+ "VALUES ('S1', 1, 'ACME', '063', '810', 9)");

		// Output is captured and System.out restored in finally, even if the job throws.
		PrintStream stdout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			EdiDocComparator.staticRunOBStage(dbProps(), "063", "2026-12-01");
		} finally {
			System.setOut(stdout);
		}
		// Row 3 has no EITDOC row, so its document columns print as null and 0.
		assertEquals("063\tACME\t810\t000000010\t2026-12-03\t900\tT2\t2\t90\n"
				+ "063\tBETA\tnull\t0\t2026-12-03\t1000\tnull\t3\t10\n\n", buf.toString());
	}

	@Test
	public void partnerComparisonMailsThePartnerTable() throws Exception {
		db.v4("ATL", "INSERT INTO EITRDP VALUES ('ACME'), ('DELTA')");
		// 'BETA ' has a trailing space yet lines up with endpoint BETA; ZETA's qualifier is not
		// V1PARTNER.
		db.derby("INSERT INTO EI_TRADE_MASTER (PARTKEY, PARTNER) VALUES (1, 'ACME'), (2, 'BETA ')",
				"INSERT INTO EI_TRADE_CROSS_REF (PARTKEY, QUALIFIER, FENVATRA_VALUE) VALUES (1, 'V1PARTNER', 'ACME'), (1, 'OTHER', 'ZETA')",
				"INSERT INTO EBI.\"ApplicationEndpoints\" VALUES ('ACME'), ('BETA')");

		PartnerComparison.main(new String[] { dbProps(), "043", "ops@example.com" });

		MimeMessage m = mail.getReceivedMessages()[0];
		assertEquals(PartnerComparison.EMAIL_SUBJECT, m.getSubject());
		String out = html(m);
		// Each row is one name across the four sources, with &nbsp; where a source lacks it.
		assertTrue(out, out.startsWith("<table border=\"1\">\n\t<tr><th>ETM<th>V4<th>EBI ENDPOINT<th>V1_XREF</tr>\n"
				+ "\t<tr><td>ACME<td>ACME<td>ACME<td>ACME</tr>\n\t<tr><td>BETA<td>&nbsp;<td>BETA<td>&nbsp;</tr>\n"
				+ "\t<tr><td>&nbsp;<td>DELTA<td>&nbsp;<td>&nbsp;</tr>\n"));
		assertFalse(out, out.contains("ZETA"));
	}
}
