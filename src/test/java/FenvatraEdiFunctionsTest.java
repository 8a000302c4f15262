/*
 * Runs the EDI helper functions against one Derby database built by EiDerby, which every test in
 * the class shares. start loads partner, ISA id, document, contact and unit-of-measure rows once,
 * and points node storage at a directory under the database. The isa and gs helpers build X12
 * envelopes, node writes text into a new storage node, and q flattens a query result into one
 * comma-joined string for assertions. The database is shared and test order is not fixed, so some
 * queries exclude rows that another test writes.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.extol.businessprocess.ArrayWrapper;
import com.extol.storage.StorageBroker;
import com.extol.storage.StorageID;
import com.extol.transformationrules.ContextPoint2;
import com.fenvatra.extol.EiDerby;

public class FenvatraEdiFunctionsTest {

	private static EiDerby db;
	/**
	 * Static so that the static record method can store into it when runCustomMethod invokes
	 * record.
	 */
	private static String called;

	@BeforeClass
	public static void start() throws Exception {
		db = new EiDerby();
		// Puts storage nodes in a directory under the test database. It is set before any node is
		// created.
		System.setProperty("extol.storage.dir", new File(db.dir, "storage").getPath());
		// Partner 1 (ACME) has two ISA ids: ACMEISA on translator TR1, and ACMEISA2 on TR2, which
		// sends as alias partner 2. Document 100 is the outbound 810 at location 043; it names
		// this class's record method as its custom process with 2 parameters. It also has two
		// contacts, with deliveries E and I. Unit CS maps to partner unit CA.
		db.update("INSERT INTO EI_TRADE_MASTER (PARTKEY, PARTNER) VALUES (1, 'ACME'), (2, 'ACMEALIAS')",
				"INSERT INTO EI_TRADE_ISAIDS (ISAIDKEY, PARTKEY, PARTNER_ISAID, FENVATRA_ISAID, TRANSLATOR, SEND_ALIAS_PARTKEY) VALUES (10, 1, 'ACMEISA', 'FENVISA', 'TR1', NULL), (11, 1, 'ACMEISA2', 'FENVISA', 'TR2', 2)",
				"INSERT INTO EI_TRADE_DOCUMENT (DOCUMENTKEY, PARTKEY, ISAIDKEY, TSETID, LOC, DIRECTION, RPTID, TSTPROD, CUSTOM_PROCESS_CLASS, CUSTOM_PROCESS_METHOD, NUM_PROCESSING_PARAMS)"
						+ " VALUES (100, 1, 10, '810', '043', 'O', 'FINES|X', 'P', 'FenvatraEdiFunctionsTest', 'record(java.lang.String po, java.lang.Integer qty)', 2)",
				"INSERT INTO EI_TRADE_CONTACT (CONTACTKEY, EMAIL) VALUES (1, 'a@acme.com'), (2, 'b@acme.com')",
				"INSERT INTO EI_TRADE_DOC_CONTACTS (DOCUMENTKEY, CONTACTKEY, REPORT_DELIVERY) VALUES (100, 1, 'E'), (100, 2, 'I')",
				"INSERT INTO EI_TRADE_UOM_XREF (PARTKEY, FENVATRA_UOM, PARTNER_UOM) VALUES (1, 'CS', 'CA')");
	}

	@AfterClass
	public static void stop() throws Exception {
		// Clearing the property keeps later test classes from inheriting this storage directory.
		System.clearProperty("extol.storage.dir");
		db.stop();
	}

	/**
	 * The custom process configured on document 100 points here. It stores its arguments as
	 * po/qty, so a test can see exactly what was passed.
	 */
	public static void record(String po, Integer qty) {
		called = po + "/" + qty;
	}

	/**
	 * Both ids are padded to 15 characters and the control number to 9 digits, giving a
	 * fixed-width ISA. Both ids use qualifier ZZ.
	 */
	static String isa(String from, String to, int ctrl) {
		return String.format("ISA*00*          *00*          *ZZ*%-15s*ZZ*%-15s*261217*1200*U*00401*%09d*0*P*>~\n", from, to, ctrl);
	}

	/**
	 * Wraps the set text in a GS/GE pair that shares one control number. GE always counts one set,
	 * which matches every caller here.
	 */
	static String gs(String code, String from, String to, int ctrl, String sets) {
		return "GS*" + code + "*" + from + "*" + to + "*20261217*1200*" + ctrl + "*X*004010~" + sets + "GE*1*" + ctrl + "~";
	}

	/**
	 * Opens a new connection for each query and joins every column of every row with commas. A
	 * null column shows as null, and no rows give an empty string. For example, rows (1,O) and
	 * (2,I) give 1,O,2,I.
	 */
	static String q(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(db.url, "app", "app"); ResultSet rs = c.createStatement().executeQuery(sql)) {
			String s = "";
			while (rs.next())
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					s += (s.isEmpty() ? "" : ",") + rs.getString(i);
			return s;
		}
	}

	/**
	 * Writes the text's bytes, in the platform charset, to a new persistent node. The stream is
	 * closed before the id is returned.
	 */
	static StorageID node(String text) throws Exception {
		StorageID id = new StorageID(StorageBroker.createPersistentStorageLocation());
		try (OutputStream out = StorageBroker.getOutputStream(id.getId(), false)) {
			out.write(text.getBytes());
		}
		return id;
	}

	@Test
	public void processEdiFileRecordsInterchangesAndLinksTheAcknowledgement() throws Exception {
		File out = new File(db.dir, "out.x12");
		// Two outbound interchanges. Control 1 holds an 810 and an 856 in separate groups. Control
		// 2 holds an 850 in group 3, which the inbound 997 later acknowledges.
		Files.writeString(out.toPath(), isa("FENVISA", "ACMEISA", 1)
				+ gs("IN", "0754799310043", "ACMEGS", 1, "ST*810*0001~BIG*20261215*12345*20261201*PO1~REF*IA*R9~IT1*1*2*CA*10.005~TDS*2001~SE*6*0001~")
				+ gs("SH", "0754799310043", "ACMEGS", 2, "ST*856*0002~BSN*00*SHIP7*20261216*1200~SE*3*0002~") + "IEA*2*000000001~\n"
				+ isa("FENVISA", "ACMEISA", 2) + gs("PO", "0754799310043", "ACMEGS", 3, "ST*850*0003~BEG*00*SA*PO9**20261210~SE*3*0003~") + "IEA*1*000000002~\n");
		// TR1 is the translator of ISA id ACMEISA, which is the receiver here.
		assertEquals("TR1|", FenvatraEdiFunctions.processEdiFile(out.getPath(), "out.x12", db.propsFile, "O", "test"));

		// Inbound interchange 3 from ACMEISA carries a 940, a 945, a 947 and a 997 in groups 7 to
		// 10. It is passed as a storage node rather than a path.
		StorageID in = node(isa("ACMEISA", "FENVISA", 3)
				+ gs("OW", "ACMEGS", "0754799310043", 7, "ST*940*0001~W05*N*DEP1*PO5~SE*3*0001~")
				+ gs("SW", "ACMEGS", "0754799310043", 8, "ST*945*0002~W06*N*DEP2*20261217*PRO1**PO6~N1*ST*STORE*9*S1~SE*4*0002~")
				+ gs("AR", "ACMEGS", "0754799310043", 9, "ST*947*0003~W19*AA*5*EA***ITEM1************RES~N9*PC*BATCH1~N9*LV*PAL1~SE*5*0003~")
				+ gs("FA", "ACMEGS", "0754799310043", 10, "ST*997*0004~AK1*PO*3~AK2*850*0003~AK5*A~AK9*A*1*1*1~SE*6*0004~") + "IEA*4*000000003~");
		assertEquals("TR1|", FenvatraEdiFunctions.processEdiFile(in, "in.x12", db.propsFile, "I", "test"));

		// Rows from unknown.x12, written by the other processEdiFile test, are excluded so the
		// result holds in any test order. All three interchanges resolve to partner 1.
		assertEquals("1,O,1,2,O,1,3,I,1", q("SELECT ISA_CNTRL_NUM, DIRECTION, PARTKEY FROM EI_CONTROL_ISA WHERE FILE_NAME <> 'unknown.x12' ORDER BY ISA_REC_ID"));
		// The 864 filter drops the set from unknown.x12 for the same reason. Only the 945 is
		// expected to be non-billable.
		assertEquals("810,Y,856,Y,850,Y,940,Y,945,N,947,Y", q("SELECT MSGID, BILLABLE FROM EI_CONTROL_ST WHERE MSGID <> '864' ORDER BY ST_REC_ID"));
		// This checks the 810's row only. PO1 comes from BIG04, 12345 from BIG02 and R9 from
		// REF*IA. TOTAL_AMOUNT 20.01 is TDS 2001 read with two implied decimals. CALC_TOTAL_AMT
		// 20.01 is IT1 quantity 2 times 10.005.
		assertEquals("810,ACME,043,PO1,R9,20.01,20.01,12345,null,null", q("SELECT MSGID, PARTNER, LOC, PO, REFID, TOTAL_AMOUNT, CALC_TOTAL_AMT, FENVATRA_NUM, PURPCD, PRONO FROM EI_CONTROL_XREF ORDER BY XREF_ID FETCH FIRST ROW ONLY"));
		// Four columns per set, in XREF_ID order. The 856 gives SHIP7 from BSN02 with purpose 00.
		// The 850 gives only PO9, and the 940 gives purpose 00 with PO5. The 945 gives DEP2 with
		// PO6, and the 947 gives no values.
		assertEquals("856,SHIP7,00,null,850,null,null,PO9,940,null,00,PO5,945,DEP2,null,PO6,947,null,null,null",
				q("SELECT MSGID, REFID, PURPCD, PO FROM EI_CONTROL_XREF WHERE MSGID <> '810' ORDER BY XREF_ID"));
		// The single detail row comes from the 947. Product, quantity and type code come from W19,
		// and status RES from its last element. Batch comes from N9*PC and pallet from N9*LV.
		assertEquals("ITEM1,5,BATCH1,PAL1,AA,RES", q("SELECT PRODUCT, QUANTITY, BATCH, PALLET, TYPE_CODE, STATUS FROM EI_CONTROL_DETAIL"));
		// AK1*PO*3 ties the 997 to outbound group 3. Its ack code A comes from AK9, and it is not
		// marked duplicate.
		assertEquals("3,N,A", q("SELECT G.GRP_CNTRL_NUM, F.DUPLICATE, F.GS_ACK_CODE FROM EI_CONTROL_GS_FA F JOIN EI_CONTROL_GS G ON G.GS_REC_ID = F.ORIG_GS_REC_ID"));
		// AK2*850*0003 also ties the 997 to the 850 set with control number 3.
		assertEquals("850,3,N", q("SELECT S.MSGID, S.DOC_CNTRL_NUM, F.DUPLICATE FROM EI_CONTROL_ST_FA F JOIN EI_CONTROL_ST S ON S.ST_REC_ID = F.ST_REC_ID"));
	}

	@Test
	public void processEdiFileWritesNothingWhenAnInterchangeIsMalformedAndFlagsUnknownPartners() throws Exception {
		File bad = new File(db.dir, "bad.x12");
		// The first interchange is valid. In the second ISA, replace removes the separator after
		// each 00, which makes the segment malformed.
		Files.writeString(bad.toPath(), isa("FENVISA", "ACMEISA", 5) + gs("PO", "F", "A", 5, "ST*850*0001~SE*2*0001~") + "IEA*1*000000005~\n" + isa("FENVISA", "ACMEISA", 6).replace("*00*  ", "*00   "));
		try {
			FenvatraEdiFunctions.processEdiFile(bad.getPath(), "bad.x12", db.propsFile, "O", "test");
			fail();
		} catch (Exception expected) {
			assertTrue(expected.getMessage().startsWith("Malformed ISA segment"));
		}
		// Nothing from bad.x12 is stored, not even its valid first interchange.
		assertEquals("0", q("SELECT COUNT(*) FROM EI_CONTROL_ISA WHERE FILE_NAME = 'bad.x12'"));
		StorageID unknown = node(isa("FENVISA", "NOBODY", 6) + gs("TX", "F", "N", 6, "ST*864*0001~SE*2*0001~") + "IEA*1*000000006~");
		// Receiver NOBODY matches no ISA id. The call returns NONE| and still records the
		// interchange, with partner key 0 and ISA id key 0.
		assertEquals("NONE|", FenvatraEdiFunctions.processEdiFile(unknown, "unknown.x12", db.propsFile, "O", "test"));
		assertEquals("0,0", q("SELECT PARTKEY, ISAIDKEY FROM EI_CONTROL_ISA WHERE FILE_NAME = 'unknown.x12'"));
	}

	@Test
	public void partnerLookups() throws Exception {
		// The trailing space in ACME still matches. The result is TSTPROD P followed by RPTID
		// FINES|X.
		assertEquals("PFINES|X", FenvatraEdiFunctions.getTransSetFields("ACME ", "810", "O", "043", db.url, "app", "app"));
		// No 856 document row exists, so only the T flag comes back.
		assertEquals("T", FenvatraEdiFunctions.getTransSetFields("ACME", "856", "O", "043", db.url, "app", "app"));
		// The properties-file form returns an array: the test flag, then RPTID split at |.
		assertEquals("[P, FINES, X]", Arrays.toString(FenvatraEdiFunctions.getTransSetFields("ACME", "810", "O", "043", db.propsFile).getArray()));
		// With no inbound 810 row, the array is T followed by two empty strings.
		assertEquals("[T, , ]", Arrays.toString(FenvatraEdiFunctions.getTransSetFields("ACME", "810", "I", "043", db.propsFile).getArray()));
		// The JDBC-argument form yields a single address for document 100.
		assertEquals("a@acme.com", FenvatraEdiFunctions.getContactInfoField("ACME", "810", "O", "043", db.url, "app", "app", "EMAIL"));
		// With an empty delivery filter, both contacts' addresses are joined by a semicolon.
		assertEquals("a@acme.com;b@acme.com", FenvatraEdiFunctions.getContactInfoField("ACME", "810", "O", "043", db.propsFile, "EMAIL", ""));
		// No 856 document exists, so there are no contacts and the result is an empty string.
		assertEquals("", FenvatraEdiFunctions.getContactInfoField("ACME", "856", "O", "043", db.propsFile, "EMAIL", "E"));
		String driver = "org.apache.derby.jdbc.ClientDriver";
		// CS maps to CA through EI_TRADE_UOM_XREF.
		assertEquals("CA", FenvatraEdiFunctions.lookupPartnerUom("ACME", "CS", driver, db.url, "app", "app"));
		// EA has no mapping row, so the result is an empty string rather than null.
		assertEquals("", FenvatraEdiFunctions.lookupPartnerUom("ACME", "EA", driver, db.url, "app", "app"));
		// Returns NUM_PROCESSING_PARAMS of document 100.
		assertEquals(Long.valueOf(2), FenvatraEdiFunctions.lookupProcessingParams(db.propsFile, "ACME", "810", "O", "043"));
		// The inbound 810 has no document row, so the result is -1.
		assertEquals(Long.valueOf(-1), FenvatraEdiFunctions.lookupProcessingParams(db.propsFile, "ACME", "810", "I", "043"));
		// The partner is found from the ISA receiver in the node: ACMEISA belongs to partner 1.
		assertEquals("ACME", FenvatraEdiFunctions.lookupV4Partner(node(isa("FENVISA", "ACMEISA", 1)), db.propsFile));
		// ACMEISA2 has SEND_ALIAS_PARTKEY 2, so the alias partner's name is returned instead.
		assertEquals("ACMEALIAS", FenvatraEdiFunctions.lookupV4Partner(node(isa("FENVISA", "ACMEISA2", 1)), db.propsFile));
		try {
			// An unknown ISA id throws rather than returning a default.
			FenvatraEdiFunctions.lookupV4Partner(node(isa("FENVISA", "NOBODY", 1)), db.propsFile);
			fail();
		} catch (Exception expected) {
			assertTrue(expected.getMessage().startsWith("No match for partner"));
		}
	}

	@Test
	public void runCustomMethodInvokesTheDocumentsMethodWithTheValuesGiven() throws Exception {
		HashMap<String, Object> values = new HashMap<String, Object>();
		// The spaces around PO1 are expected to be trimmed. qty is already an Integer.
		values.put("po", " PO1 ");
		values.put("qty", 7);
		// Document 100 names record(String po, Integer qty) of this class, and the map supplies
		// values under those parameter names.
		FenvatraEdiFunctions.runCustomMethod(db.propsFile, "ACME", "810", "O", "043", values);
		assertEquals("PO1/7", called);
		ContextPoint2 context = new ContextPoint2();
		// Here both values are strings, so "8" must be converted to the Integer parameter.
		context.put("po", "PO2");
		context.put("qty", "8");
		StorageID id = new StorageID(StorageBroker.createPersistentStorageLocation());
		// The context is written with Java serialization into a node, and the node id is passed
		// instead of a map.
		try (ObjectOutputStream out = new ObjectOutputStream(StorageBroker.getOutputStream(id.getId(), false))) {
			out.writeObject(context);
		}
		FenvatraEdiFunctions.runCustomMethod(db.propsFile, "ACME", "810", "O", "043", id);
		assertEquals("PO2/8", called);
	}

	@Test
	public void recordInterfaceFileWritesOneRowPerFile() throws Exception {
		File f = new File(db.dir, "iface.txt");
		// The file holds five bytes, so FILE_SIZE is expected to be 5.
		Files.writeString(f.toPath(), "12345");
		FenvatraEdiFunctions.recordInterfaceFile(f.getPath(), "org.apache.derby.jdbc.ClientDriver", db.url, "app", "app", "I");
		assertEquals(f.getPath() + ",5,I", q("SELECT FILE_NAME, FILE_SIZE, DIRECTION FROM EI_CONTROL_FILE"));
	}

	@Test
	public void stagingBatch() throws Exception {
		// The sort-field row for document 100 copies NAM_NNames.Name into SORT_1 where Qualifier
		// is ST. Batch S1 holds two 810 orders. S2 holds one 850, which has no sort-field row.
		db.update("INSERT INTO EI_TRADE_ORH_SORT_FIELDS (ETD_REC_ID, FROM_TABLE, FROM_FIELD, TO_FIELD, QUALIFIER_FIELD, QUALIFIER_VALUE) VALUES (100, 'NAM_NNames', 'Name', 'SORT_1', 'Qualifier', 'ST')",
				"INSERT INTO \"TBH_TransactionBatch\" (\"BatchID\") VALUES ('S1'), ('S2')",
				"INSERT INTO \"ORH_OrderHeader\" (\"TBH_BatchID\", \"ORH_SurrogateNumber\", \"Partner\", \"Location\", \"SetID\", DOC_CNTRL_NUM) VALUES ('S1', 1, 'ACME', '043', '810', 9), ('S1', 2, 'ACME', '043', '810', 4), ('S2', 1, 'ACME', '043', '850', 1)",
				"INSERT INTO \"NAM_NNames\" (\"TBH_BatchID\", \"ORH_SurrogateNumber\", \"Qualifier\", \"Name\") VALUES ('S1', 1, 'BT', 'BILL1'), ('S1', 1, 'ST', 'STORE1'), ('S1', 2, 'ST', 'STORE2')");
		// Order 1 gets STORE1, its ST name, not its BT name BILL1. Order 2 gets STORE2.
		FenvatraEdiFunctions.populateSortFields(db.propsFile, "S1", "ACMEISA", "FENVISA");
		// The expectation below puts L on order 1 only. Order 1's DOC_CNTRL_NUM is 9 and order 2's
		// is 4.
		FenvatraEdiFunctions.setLastOrh(db.propsFile, "S1");
		assertEquals("1,STORE1,L,2,STORE2,null", q("SELECT \"ORH_SurrogateNumber\", SORT_1, SEQUENCE_INDICATOR FROM \"ORH_OrderHeader\" WHERE \"TBH_BatchID\" = 'S1' ORDER BY 1"));
		try {
			// S2's 850 has no sort-field row, so the error names partner, set and location.
			FenvatraEdiFunctions.populateSortFields(db.propsFile, "S2", null, null);
			fail();
		} catch (Exception expected) {
			assertEquals("No sort fields found for [ACME,850,043]", expected.getMessage());
		}
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// changeNullsToDefaults prints its UPDATE to System.out. The output is captured, and the
		// original stream is restored in finally even if the call throws.
		System.setOut(new PrintStream(printed));
		try {
			// The padded batch id is expected to be trimmed to match S2.
			FenvatraEdiFunctions.changeNullsToDefaults(db.propsFile, " S2 ");
		} finally {
			System.setOut(stdout);
		}
		// A null ReferenceID gets a single space. DOC_CNTRL_NUM, already 1 for S2, must not be
		// reset to 0.
		assertTrue(printed.toString(), printed.toString().matches("(?s)UPDATE \"ORH_OrderHeader\" SET .*ReferenceID=' '.*"));
		assertFalse(printed.toString(), printed.toString().contains("DOC_CNTRL_NUM=0"));
	}

	/** The given characters, line ends too, end each line; without them it is \r\n. */
	@Test
	public void changeEOLCharEndsEachLineWithTheGivenCharacters() throws Exception {
		// A fresh temp directory under the database directory, so no file from another run can be
		// read back.
		File eol = new File(Files.createTempDirectory(db.dir.toPath(), "eol").toFile(), "eol.txt");
		// Both the \r\n and the bare \n in the input become the single \n given.
		FenvatraEdiFunctions.changeEOLChar(node("a\r\nb\n"), eol.getPath(), new ArrayWrapper(new Object[] {"\n"}));
		assertEquals("a\nb\n", Files.readString(eol.toPath()));
		FenvatraEdiFunctions.changeEOLChar(node("a\nb\n"), eol.getPath(), new ArrayWrapper(new Object[] {"\r", "\n"}));
		assertEquals("a\r\nb\r\n", Files.readString(eol.toPath()));
		// A final line with no line end still gets \r\n.
		FenvatraEdiFunctions.changeEOLChar(node("a\nb"), eol.getPath(), null);
		assertEquals("a\r\nb\r\n", Files.readString(eol.toPath()));
	}

	@Test
	public void fileHelpers() throws Exception {
		File dir = Files.createTempDirectory(db.dir.toPath(), "files").toFile();
		// Lines starting with 001ORH open a record keyed by ACME00001 or BETA00002. The 002 line
		// stays with its record. The second ACME00001 record is appended to the same file, which
		// is named key_app.txt.
		FenvatraEdiFunctions.splitApplicationFile(node("001ORHACME00001 A\n002ITM1\n001ORHBETA00002 B\n001ORHACME00001 C\n"), "app.txt", dir.getPath());
		// Split and concatenated output ends each line with the platform separator.
		String nl = System.lineSeparator();
		assertEquals("001ORHACME00001 A" + nl + "002ITM1" + nl + "001ORHACME00001 C" + nl, Files.readString(new File(dir, "ACME00001_app.txt").toPath()));
		assertEquals("001ORHBETA00002 B" + nl, Files.readString(new File(dir, "BETA00002_app.txt").toPath()));

		File h = new File(dir, "INVH_810_1.txt"), d = new File(dir, "INVD_810_1.txt");
		Files.writeString(h.toPath(), "INV DATE\n1 2026");
		Files.writeString(d.toPath(), "INV ITEM\n1 A1");
		String all = new File(db.dir, "all.txt").getPath();
		// The first call creates all.txt with the header and data lines, and returns its canonical
		// path.
		assertEquals(new File(all).getCanonicalPath(), FenvatraEdiFunctions.concatenateFiles(h.getPath(), all, false));
		// A second call appends only the data line and skips the header. No separator follows the
		// last line.
		FenvatraEdiFunctions.concatenateFiles(h.getPath(), all, false);
		assertEquals("INV DATE" + nl + "1 2026" + nl + "1 2026", Files.readString(new File(all).toPath()));
		try {
			// A directory as the target fails. With the third argument true, the source file is
			// still left in place.
			FenvatraEdiFunctions.concatenateFiles(h.getPath(), db.dir.getPath(), true);
			fail();
		} catch (Exception e) {
			assertTrue(h.exists());
		}
		String header = new File(db.dir, "h.txt").getPath(), detail = new File(db.dir, "d.txt").getPath();
		// The INVH file becomes the header output and the INVD file the detail output. The other
		// files in the directory are left out.
		FenvatraEdiFunctions.mergeFiles(dir.getPath(), header, detail);
		assertEquals("INV DATE" + nl + "1 2026", Files.readString(new File(header).toPath()));
		assertEquals("INV ITEM" + nl + "1 A1", Files.readString(new File(detail).toPath()));

		// The trimmed partner and each value are joined with _. The extension is added with no
		// separator.
		String name = FenvatraEdiFunctions.createFileName("ACME ", 43, "123456789", "810", "EDI", ".txt", "_");
		assertEquals("ACME_43_123456789_810_EDI.txt", name);
		// The directory is dropped and the name is split at _. The second part comes back as
		// Integer 43, and the last part keeps its extension.
		Object[] parts = FenvatraEdiFunctions.parseFileName("/in/" + name, "_").getArray();
		assertEquals(Integer.valueOf(43), parts[1]);
		assertEquals("[ACME, 43, 123456789, 810, EDI.txt]", Arrays.toString(parts));
		// An underscore and 17 digits are inserted before the last extension only.
		assertTrue(FenvatraEdiFunctions.generateUniqueName("a.b.txt").matches("a\\.b_\\d{17}\\.txt"));

		// The file's bytes are copied into a new node unchanged, keeping \n.
		StorageID id = FenvatraEdiFunctions.returnStorageId(h.getPath());
		assertEquals("INV DATE\n1 2026", new String(StorageBroker.getInputStream(id.getId()).readAllBytes()));
		// A StorageID argument is returned as the very same object.
		assertSame(id, FenvatraEdiFunctions.returnStorageId(id));
	}
}
