/*
 * Tests EiTableMaintenance on a Derby database from EiDerby that is seeded with one trading
 * partner. The isa, gs and ack helpers build X12 interchanges, which are written to the database
 * folder and recorded. Maintenance then runs, and q reads the control tables back. All tests share
 * the database, so they run in name order. First comes the failing connection, then interchanges
 * from ISA ids not yet configured, then acknowledgements matched through an FA exception.
 */
package com.fenvatra.edi;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.LocalDate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.fenvatra.extol.EiDerby;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EiTableMaintenanceTest {

	private static EiDerby db;

	@BeforeClass
	public static void start() throws Exception {
		db = new EiDerby();
		db.update("INSERT INTO EI_TRADE_MASTER (PARTKEY, PARTNER, NAME) VALUES (1, 'ACME', 'Acme Corp')");
	}

	@AfterClass
	public static void stop() throws Exception {
		db.stop();
	}

	static String isa(String from, String to, int ctrl) {
		// %-15s pads the sender and receiver ids to the 15-character width of the ISA field. %09d
		// zero-pads the control number, so 1 becomes 000000001, the same form the IEA trailers
		// use.
		return String.format("ISA*00*          *00*          *ZZ*%-15s*ZZ*%-15s*261217*1200*U*00401*%09d*0*P*>~", from, to, ctrl);
	}

	static String gs(String from, String to, int ctrl, String sets) {
		// Each call passes exactly one ST set, which matches the fixed count of 1 in the GE
		// trailer.
		return "GS*PO*" + from + "*" + to + "*20261217*1200*" + ctrl + "*X*004010~" + sets + "GE*1*" + ctrl + "~";
	}

	static String ack(int doc, int group) {
		// Builds a 997 that accepts group number group and the 850 set numbered group. doc is the
		// 997's own control number.
		return "ST*997*" + doc + "~AK1*PO*" + group + "~AK2*850*" + group + "~AK5*A~AK9*A*1*1*1~SE*6*" + doc + "~";
	}

	/** Records the X12 file as the translator does, through FenvatraEdiFunctions.processEdiFile. */
	static void process(String name, String x12, String direction) throws Exception {
		File f = new File(db.dir, name);
		Files.writeString(f.toPath(), x12);
		// The class is in the default package, so a class in a named package can reach it only by
		// name through reflection.
		Method m = Class.forName("FenvatraEdiFunctions").getMethod("processEdiFile", Object.class, String.class, String.class, String.class, String.class);
		m.invoke(null, f.getPath(), name, db.propsFile, direction, "test");
	}

	static String q(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(db.url, "app", "app"); ResultSet rs = c.createStatement().executeQuery(sql)) {
			String s = "";
			// Rows are joined by spaces and columns by commas, so two rows of (1,10) give "1,10
			// 1,10". trim drops the trailing space.
			while (rs.next())
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					s += rs.getString(i) + (i < rs.getMetaData().getColumnCount() ? "," : " ");
			return s.trim();
		}
	}

	@Test
	public void failedConnectionRunsNoMaintenance() throws Exception {
		// runs first, before any connection was opened; the database does not exist
		EiTableMaintenance.runMaintenance(db.url.replace(";create=true", "-missing"), "app", "app", LocalDate.now().toString());
	}

	@Test
	public void mainFillsPartnerKeysAndLinksAcknowledgements() throws Exception {
		// acknowledgements arrive before the groups they acknowledge are recorded, from ISA ids not yet configured
		process("fa.x12", isa("ACMEISA", "FENVISA", 1) + "GS*FA*ACMEGS*FENGS*20261217*1200*50*X*004010~"
				+ ack(1, 1) + ack(2, 1) + ack(3, 1) + ack(4, 2) + "GE*4*50~IEA*1*000000001~", "I");
		// Group 1 is sent twice, in two interchanges, so its acks can match two GS rows.
		process("po1.x12", isa("FENVISA", "ACMEISA", 1) + gs("FENGS", "ACMEGS", 1, "ST*850*1~BEG*00*SA*PO1**20261210~SE*3*1~")
				+ gs("FENGS", "ACMEGS", 2, "ST*850*2~BEG*00*SA*PO2**20261210~SE*3*2~") + "IEA*2*000000001~", "O");
		process("po1-resent.x12", isa("FENVISA", "ACMEISA", 2) + gs("FENGS", "ACMEGS", 1, "ST*850*1~BEG*00*SA*PO1**20261210~SE*3*1~") + "IEA*1*000000002~", "O");
		// Before maintenance, no ISA row has a partner key and no ack is linked to a group.
		assertEquals("0 0 0", q("SELECT PARTKEY FROM EI_CONTROL_ISA"));
		assertEquals("0", q("SELECT COUNT(*) FROM EI_CONTROL_GS_FA WHERE ORIG_GS_REC_ID <> 0"));
		db.update("INSERT INTO EI_TRADE_ISAIDS (ISAIDKEY, PARTKEY, PARTNER_ISAID, FENVATRA_ISAID) VALUES (10, 1, 'ACMEISA', 'FENVISA')");

		EiTableMaintenance.main(new String[] {db.url.substring("jdbc:derby://".length()), "app", "app", LocalDate.now().toString()});

		assertEquals("1,10 1,10 1,10", q("SELECT PARTKEY, ISAIDKEY FROM EI_CONTROL_ISA"));
		assertEquals("ACME ACME ACME", q("SELECT PARTNER FROM EI_CONTROL_XREF"));
		String gsLinks = "SELECT F.ORIG_GRP_CNTRL_NUM, G.GRP_CNTRL_NUM, F.DUPLICATE FROM EI_CONTROL_GS_FA F JOIN EI_CONTROL_GS G ON G.GS_REC_ID = F.ORIG_GS_REC_ID ORDER BY 1, 3";
		// Group 1's three acks end up flagged M, M and Y, and group 2's single ack N. The count
		// below shows that the M rows point at two different GS rows, one for each time group 1
		// was sent.
		assertEquals("1,1,M 1,1,M 1,1,Y 2,2,N", q(gsLinks));
		String stLinks = "SELECT F.ORIG_DOC_CNTRL_NUM, S.DOC_CNTRL_NUM, F.DUPLICATE FROM EI_CONTROL_ST_FA F JOIN EI_CONTROL_ST S ON S.ST_REC_ID = F.ST_REC_ID ORDER BY 1, 3";
		assertEquals("1,1,M 1,1,M 1,1,Y 2,2,N", q(stLinks));
		assertEquals("2", q("SELECT COUNT(DISTINCT ORIG_GS_REC_ID) FROM EI_CONTROL_GS_FA WHERE ORIG_GRP_CNTRL_NUM = 1 AND DUPLICATE = 'M'"));
	}

	@Test
	public void runMaintenanceLinksThroughFaExceptions() throws Exception {
		// the partner acknowledges from another ISA id and GS id than the group was sent to
		db.update("INSERT INTO EI_TRADE_ISAIDS (ISAIDKEY, PARTKEY, PARTNER_ISAID, FENVATRA_ISAID) VALUES (12, 1, 'ACMEVAN', 'FENVISA')");
		// The ack arrives under ISA id ACMEVAN and GS id VANGS, while group 7 goes out to ACMEISA
		// and ACMEGS, so the ids alone do not match.
		process("van-fa.x12", isa("ACMEVAN", "FENVISA", 7) + "GS*FA*VANGS*FENGS*20261217*1200*70*X*004010~" + ack(1, 7) + "GE*1*70~IEA*1*000000007~", "I");
		process("po7.x12", isa("FENVISA", "ACMEISA", 7) + gs("FENGS", "ACMEGS", 7, "ST*850*7~BEG*00*SA*PO7**20261210~SE*3*7~") + "IEA*1*000000007~", "O");
		db.update("INSERT INTO EI_TRADE_FA_EXCEPTIONS VALUES ('I', 12, 'FENGS', 'VANGS', 'FENVISA', 'ACMEISA', 'FENGS', 'ACMEGS')");

		// Unlike main, runMaintenance takes the full JDBC URL.
		EiTableMaintenance.runMaintenance(db.url, "app", "app", LocalDate.now().toString());

		assertEquals("7,7,N", q("SELECT F.ORIG_GRP_CNTRL_NUM, G.GRP_CNTRL_NUM, F.DUPLICATE FROM EI_CONTROL_GS_FA F JOIN EI_CONTROL_GS G ON G.GS_REC_ID = F.ORIG_GS_REC_ID WHERE F.ORIG_GRP_CNTRL_NUM = 7"));
		assertEquals("7,7,N", q("SELECT F.ORIG_DOC_CNTRL_NUM, S.DOC_CNTRL_NUM, F.DUPLICATE FROM EI_CONTROL_ST_FA F JOIN EI_CONTROL_ST S ON S.ST_REC_ID = F.ST_REC_ID WHERE F.ORIG_DOC_CNTRL_NUM = 7"));
	}
}
