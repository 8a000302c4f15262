/*
 * Tests the static file, storage, routing and partner-lookup helpers of FenvatraFunctions. A Derby
 * instance per class is seeded once with partner, ISA, document, contact, cross-reference, FTP,
 * routing and order rows; each test then gets a fresh temporary directory whose events and storage
 * subfolders the system properties point at, so ExtolEventSenderTest.only sees only that test's
 * events. Files are written and read as ISO-8859-1 so each byte maps to one character.
 * documentBuilders adds batch B2 orders to the shared database.
 */
package com.fenvatra.extol.bps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.extol.storage.StorageBroker;
import com.extol.storage.StorageID;
import com.fenvatra.extol.ExtolEventSenderTest;
import com.fenvatra.extol.EiDerby;

public class FenvatraFunctionsTest {

	private static EiDerby db;
	private File dir;
	private File events;

	@BeforeClass
	public static void start() throws Exception {
		db = new EiDerby();
		db.update("INSERT INTO EI_TRADE_MASTER (PARTKEY, PARTNER) VALUES (1, 'ACME'), (2, 'FENVATRA')",
				"INSERT INTO EI_TRADE_ISAIDS (ISAIDKEY, PARTKEY, PARTNER_ISAID, FENVATRA_ISAID) VALUES (10, 1, 'ACMEISA', 'FENISA')",
				"INSERT INTO EI_TRADE_DOCUMENT (DOCUMENTKEY, PARTKEY, ISAIDKEY, TSETID, EDISET, LOC, DIRECTION, PARTNER_GSID, FENVATRA_GSID, EBI_PROCESS_TYPE, EBI_COMPRESS_TYPE) VALUES (100, 1, 10, '856', '856', '043', 'O', 'ACMEGS', 'FENGS', ' acme/out ', 'ZIP'),"
						+ " (101, 1, 10, '810', '810', '043', 'O', 'ACMEGS', 'FENGS', ' ', NULL)",
				"INSERT INTO EI_TRADE_CONTACT (CONTACTKEY, EMAIL) VALUES (1, 'a@acme.com'), (2, 'b@acme.com'), (3, 'c@acme.com')",
				"INSERT INTO EI_TRADE_DOC_CONTACTS (DOCUMENTKEY, CONTACTKEY, REPORT_DELIVERY) VALUES (100, 1, 'I'), (100, 2, 'I'), (100, 3, 'E')",
				"INSERT INTO EI_TRADE_CROSS_REF (PARTKEY, QUALIFIER, FENVATRA_VALUE, OTHER_VALUE) VALUES (2, 'CLARITY_FILE', 'orders.txt', 'ORD')",
				"INSERT INTO EI_TRADE_FTP_PARTNER (FTP_PARTNER_ID, PARTKEY, ACTIVE) VALUES (1, 1, 'A')",
				"INSERT INTO EI_TRADE_NON_EDI_EVENTS (FILE_NAME_REGEX, EVENT_TYPE, EVENT_PARAMS, STATUS) VALUES"
						+ " ('.*/in/ORD.*\\.csv', 'com.fenvatra.orders', 'kind=orders|loc=043', 'A'), ('.*\\.csv', 'com.fenvatra.other', NULL, 'I'),"
						+ " ('.*/xml/urn:po/Order', 'com.fenvatra.xml.po', NULL, 'A')",
				"INSERT INTO \"TBH_TransactionBatch\" (\"BatchID\") VALUES ('B1')",
				"INSERT INTO \"ORH_OrderHeader\" (\"TBH_BatchID\", \"ORH_SurrogateNumber\", \"ReferenceID\", \"Location\", \"PurchaseOrderNumber\", \"USER_3\") VALUES"
						+ " ('B1', 1, 'L1', 'S1', 'P1', 'LC'), ('B1', 2, 'L1', 'S1', 'P2', 'LC'), ('B1', 3, 'L1', 'S2', 'P3', 'LC'), ('B1', 4, 'L2', 'S9', 'P9', 'XX')",
				"INSERT INTO \"DAT_Dates\" (\"TBH_BatchID\", \"ORH_SurrogateNumber\", \"ArrivalDate\") VALUES ('B1', 1, '2026-12-24')",
				"INSERT INTO \"ITM_ItemDetails\" (\"TBH_BatchID\", \"ORH_SurrogateNumber\", \"ITM_SurrogateNumber\", \"Item\", \"Description\", \"OrderQuantity\") VALUES ('B1', 1, 1, 'I1', 'Wings', 12)");
	}

	@AfterClass
	public static void stop() throws Exception {
		db.stop();
	}

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("bps").toFile();
		events = new File(dir, "events");
		System.setProperty("extol.event.dir", events.getPath());
		System.setProperty("extol.storage.dir", new File(dir, "storage").getPath());
	}

	private File write(String name, String text) throws Exception {
		File f = new File(dir, name);
		// Creates parent folders so names like tfm/INVH_810_1 work.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
	}

	private static StorageID node(String text) throws Exception {
		return FenvatraFunctions.convertStringToStorageID(text);
	}

	private static String read(StorageID node) throws Exception {
		try (InputStream in = StorageBroker.getInputStream(node.getId())) {
			return new String(in.readAllBytes(), "ISO-8859-1");
		}
	}

	/**
	 * File.list order is unspecified, so results are sorted before comparing; the array is sorted
	 * in place.
	 */
	private static String[] sorted(String[] a) {
		Arrays.sort(a);
		return a;
	}

	@Test
	public void moveFileWaitsForItsLockFile() throws Exception {
		String in = dir.getPath(), out = new File(dir, "out").getPath();
		write("a.txt", "A");
		assertTrue(FenvatraFunctions.makeDirectory(out));
		assertTrue(FenvatraFunctions.createLockFile(in, "a.txt"));
		// The trailing separator names the same folder, so a second lock on a.txt is refused.
		assertFalse(FenvatraFunctions.createLockFile(in + File.separator, "a.txt"));
		// The move is expected to fail while the lock file exists.
		assertFalse(FenvatraFunctions.moveFile(in, "a.txt", out, "b.txt", "1"));
		assertTrue(FenvatraFunctions.deleteLockFile(in, "a.txt"));
		assertTrue(FenvatraFunctions.moveFile(in, "a.txt", out, "b.txt", "1"));
		assertTrue(FenvatraFunctions.fileExists(out, "b.txt"));
		assertFalse(FenvatraFunctions.fileExists(in, "a.txt"));
		write("a.txt", "A2");
		// b.txt already exists in out: the move succeeds yet b.txt keeps A, so the new file lands
		// under another name.
		assertTrue(FenvatraFunctions.moveFile(in, "a.txt", out + File.separator, "b.txt", "1"));
		assertEquals(2, new File(out).list().length);
		assertEquals("A", read(new File(out, "b.txt")));
	}

	@Test
	public void concatenationKeepsOneHeader() throws Exception {
		File tfm = new File(dir, "tfm");
		write("tfm/INVH_810_1", "HDR a b\nH1");
		write("tfm/INVH_810_2", "HDR a b\nH2\nHDR x\nH3");
		write("tfm/INVD_810_1", "DTL a\nD1");
		String head = new File(dir, "head.txt").getPath(), detail = new File(dir, "detail.txt").getPath();
		FenvatraFunctions.mergeTFMFiles(tfm.getPath(), head, detail);
		String nl = System.lineSeparator();
		// Both file orders are accepted since listing order may vary; every HDR line after the
		// first is dropped, HDR x included, and no newline follows the last line.
		assertTrue(read(new File(head)).equals("HDR a b" + nl + "H1" + nl + "H2" + nl + "H3") || read(new File(head)).equals("HDR a b" + nl + "H2" + nl + "H3" + nl + "H1"));
		assertEquals("DTL a" + nl + "D1", read(new File(detail)));
		try {
			// An empty source is expected to throw and leave the four lines already in head
			// untouched.
			FenvatraFunctions.concatenateFiles(write("empty", "").getPath(), head, true);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().endsWith("was empty."));
			assertEquals(4, read(new File(head)).split(nl).length);
		}
		File src = write("more", "HDR a b\nH4");
		try {
			// The target is a folder, so this throws, and the source must keep its content.
			FenvatraFunctions.concatenateFiles(src.getPath(), tfm.getPath(), true);
			fail();
		} catch (Exception e) {
			assertEquals("HDR a b\nH4", read(src));
		}
	}

	@Test
	public void mergeFilesByNameRollsUpByPrefixAndNamesByCrossRef() throws Exception {
		write("in/ORD_1.txt", "o1\n");
		write("in/ORD_2.txt", "o2");
		write("in/ORD_3.txt", "");
		for (String d : new String[] { "merge", "archive", "out" })
			new File(dir, d).mkdir();
		// The three ORD_ files merge by the part before _, and the CLARITY_FILE cross-reference
		// maps ORD to orders.txt; the empty file is still logged and archived.
		String log = FenvatraFunctions.mergeFilesByName(db.propsFile, new File(dir, "in").getPath(), new File(dir, "merge").getPath(),
				new File(dir, "archive").getPath(), "_", new File(dir, "out").getPath(), false);
		assertEquals(3, log.split("\n").length);
		assertEquals(0, new File(dir, "in").list().length);
		assertEquals(3, new File(dir, "archive").list().length);
		assertArrayEquals(new String[] { "orders.txt" }, new File(dir, "out").list());
		// The three inputs hold 5 bytes, so the expected 6 includes one added byte.
		assertEquals(6, new File(dir, "out/orders.txt").length());
		try {
			// A missing input folder is expected to throw.
			FenvatraFunctions.mergeFilesByName(db.propsFile, new File(dir, "none").getPath(), new File(dir, "merge").getPath(),
					new File(dir, "archive").getPath(), "_", new File(dir, "out").getPath(), false);
			fail();
		} catch (Exception e) {
		}
	}

	@Test
	public void limitFileSizeSplitsOnHeaderRecords() throws Exception {
		File props = write("limit.properties", "maxInputFileSize=20\n");
		File big = write("big.dat", "HD01 a\nline\nHD01 b\nline\nHD01 c\nline\nHD01 d\n");
		File out = new File(dir, "split");
		out.mkdir();
		// Without maxInputFileSize nothing is split.
		assertFalse(FenvatraFunctions.limitFileSize(write("max.properties", "").getPath(), big, 4L, "big.dat", out.getPath()));
		// The 43-byte file exceeds the 20-byte limit and splits at HD01 lines into two parts.
		assertTrue(FenvatraFunctions.limitFileSize(props.getPath(), big, 4L, "big.dat", out.getPath()));
		assertArrayEquals(new String[] { "big_1.dat", "big_2.dat" }, sorted(out.list()));
		// A single header cannot be split, so this gives false even at 27 bytes; the 14-byte file
		// next is under the limit.
		assertFalse(FenvatraFunctions.limitFileSize(props.getPath(), write("one.dat", "HD01 a\nline\nline\nline\nline\n"), 4L, "one.dat", out.getPath()));
		assertFalse(FenvatraFunctions.limitFileSize(props.getPath(), write("small.dat", "HD01 a\nHD01 b\n").getPath(), 4L, "small.dat", out.getPath()));
	}

	@Test
	public void storageHelpers() throws Exception {
		String isa = "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       *261217*0604*U*00401*000000001*0*P*>~";
		// Only the first input has an ST segment after ISA and GS, and only it is expected true.
		assertTrue(FenvatraFunctions.doesContainEDIData(node(isa + "GS*PO*S*R~\nST*850*0001~")));
		assertFalse(FenvatraFunctions.doesContainEDIData(node(isa + "GS*PO*S*R~BEG*00~")));
		assertFalse(FenvatraFunctions.doesContainEDIData(node(isa)));
		// Line breaks are dropped and the text is rewrapped into CRLF lines of 3, the last padded
		// with spaces.
		assertEquals("abc\r\ndef\r\ng  \r\n", read(FenvatraFunctions.wrapLinesinFile(node("ab\r\ncdefg\n"), 3L)));
		StorageID hex = node("");
		// Raw bytes so 0x85 reaches storage unchanged whatever the default charset.
		try (OutputStream out = StorageBroker.getOutputStream(hex.getId(), false)) {
			out.write(new byte[] { 'a', (byte) 0x85, 'b', (byte) 0x85 });
		}
		// Each 0x85 byte is expected to become a tilde.
		assertEquals("a~b~", read(FenvatraFunctions.stripHex85Chars(hex)));
		assertEquals("", read(node("")));
	}

	@Test
	public void routeNonEdiFileSendsTheEventOfEachActiveMatch() throws Exception {
		String in = new File(dir, "in").getPath();
		// Only one event is expected though the inactive .*\.csv rule also matches; EVENT_PARAMS
		// pairs become properties such as loc.
		FenvatraFunctions.routeNonEdiFile(in, "ORD1.csv", db.propsFile, "a,b", true);
		Properties e = ExtolEventSenderTest.only(events);
		assertEquals("com.fenvatra.orders", e.getProperty("type"));
		assertEquals("ORD1.csv", e.getProperty("property.filename"));
		assertEquals(in, e.getProperty("property.directory"));
		assertEquals("043", e.getProperty("property.loc"));
		assertEquals("a,b", e.getProperty("payload"));
		try {
			// X1.csv matches only the inactive rule, so the router is expected to throw.
			FenvatraFunctions.routeNonEdiFile(in, "X1.csv", db.propsFile, null, false);
			fail();
		} catch (Exception ex) {
			assertTrue(ex.getMessage().startsWith("Non EDI file router found no matches"));
		}
	}

	@Test
	public void routeXMLFileRoutesOnTheNamedElement() throws Exception {
		StorageID xml = node("<env><p:Order xmlns:p=\"urn:po\"><Id>1</Id></p:Order></env>");
		// The element p:Order is named by its namespace URI and local name, urn:po/Order, which
		// the XML rule matches after the xml folder.
		FenvatraFunctions.routeXMLFile(new File(dir, "xml").getPath(), db.propsFile, xml, true, "2");
		Properties e = ExtolEventSenderTest.only(events);
		assertEquals("com.fenvatra.xml.po", e.getProperty("type"));
		assertEquals("urn:po/Order", e.getProperty("property.filename"));
		assertTrue(e.getProperty("payload").startsWith("<env>"));
	}

	@Test
	public void partnerConfiguration() throws Exception {
		// The padded path is trimmed; a blank path and a document with no row both fall back to
		// defaultPath from the settings file, and a NULL compress type falls back to
		// defaultCompressType.
		assertEquals("acme/out", FenvatraFunctions.getEBIPath(db.propsFile, "ACME", "856", "043"));
		assertEquals("default", FenvatraFunctions.getEBIPath(db.propsFile, "ACME", "810", "043"));
		assertEquals("default", FenvatraFunctions.getEBIPath(db.propsFile, "ACME", "850", "043"));
		assertEquals("ZIP", FenvatraFunctions.getEBICompressType(db.propsFile, "ACME", "856", "043"));
		assertEquals("NONE", FenvatraFunctions.getEBICompressType(db.propsFile, "ACME", "810", "043"));
		assertEquals(Arrays.asList("ACME", "a@acme.com; b@acme.com"), Arrays.asList(
				FenvatraFunctions.getPartnerAndEMailNotification(db.propsFile, "ACMEISA ", "FENISA", "ACMEGS", "FENGS", "856").getArray()));
		// 810 has no contacts, so an empty array comes back.
		assertEquals(0, FenvatraFunctions.getPartnerAndEMailNotification(db.propsFile, "ACMEISA", "FENISA", "ACMEGS", "FENGS", "810").length());
	}

	@Test
	public void documentBuilders() throws Exception {
		// Orders group as reference, then each location followed by its POs joined with ^,
		// locations separated by semicolons; order 4 with USER_3 XX is not in the plan.
		assertEquals(Arrays.asList("L1,S1:P1^P2;S2:P3"), Arrays.asList(FenvatraFunctions.getLeanShipperLoadPlan("B1", db.propsFile).getArray()));
		assertEquals(0, FenvatraFunctions.getLeanShipperLoadPlan("B9", db.propsFile).length());
		db.update("INSERT INTO \"ORH_OrderHeader\" (\"TBH_BatchID\", \"ORH_SurrogateNumber\", \"ReferenceID\", \"Location\", \"PurchaseOrderNumber\", \"USER_3\") VALUES"
				+ " ('B2', 1, 'L3', 'S1', 'P1', 'LC'), ('B2', 2, 'L3', 'S1', 'P1', 'LV')");
		// B2's two orders share P1, and only one P1 is expected.
		assertEquals(Arrays.asList("L3,S1:P1"), Arrays.asList(FenvatraFunctions.getLeanShipperLoadPlan("B2", db.propsFile).getArray()));
		String po = FenvatraFunctions.buildPOFrom855(db.propsFile, "B1");
		// The reference and the DAT_Dates arrival show in header cells, and the item as quantity,
		// number and description; the document is the failure message.
		assertTrue(po, po.contains("<td align=\"left\">L1</td>") && po.contains("<td align=\"left\">2026-12-24</td>"));
		assertTrue(po, po.contains("<tr><td>12.0</td><td>I1</td><td>Wings</td></tr>"));
	}

	@Test
	public void testConnectionsRunsItsTriesWithoutError() throws Exception {
		final List<String> errors = new ArrayList<String>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				// Collects ERROR and higher messages from the FenvatraFunctions logger.
				if (event.getLevel().isGreaterOrEqual(Level.ERROR))
					errors.add(String.valueOf(event.getMessage()));
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger logger = Logger.getLogger(FenvatraFunctions.class);
		logger.addAppender(appender);
		try {
			// Three tries against the live database are expected to log no error; the bad file
			// points at port 1, and its one try is expected to log exactly one.
			FenvatraFunctions.testConnections(db.propsFile, 3L, false);
			assertEquals(new ArrayList<String>(), errors);
			FenvatraFunctions.testConnections(write("bad.properties", "className=org.apache.derby.jdbc.ClientDriver\ndbUrl=jdbc:derby://localhost:1/none\n").getPath(), 1L, false);
			assertEquals(1, errors.size());
		} finally {
			// Removed in finally so the capture does not outlive this test.
			logger.removeAppender(appender);
		}
	}
}
