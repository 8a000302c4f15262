/*
 * Checks that BJ order files are split into one output file per club location. Each test builds
 * and starts a ReportsDb with a Derby staging database and V4 databases ATL and ORL, and stops it
 * afterwards. order builds one order: a 21 line with the club number after 60 spaces, then 22, 23
 * and 40 lines. Output files are compared byte for byte with the concatenated orders.
 */
package com.fenvatra.bj.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.extol.storage.StorageID;
import com.fenvatra.extol.bps.FenvatraFunctions;
import com.fenvatra.reports.ReportsDb;

public class BJOrderPreProcessorTest {

	private ReportsDb db;

	@Before
	public void start() throws Exception {
		db = new ReportsDb("bj", "ATL", "ORL");
		db.startDerby();
	}

	@After
	public void stop() throws Exception {
		// Clears the storage directory property that the first test sets.
		System.clearProperty("extol.storage.dir");
		db.stop();
	}

	private static String order(String club, String item) {
		// %-60s of an empty string gives 60 spaces, so the club number starts at the 63rd
		// character of the 21 line.
		return String.format("21%-60s%s\n22 SHIP\n23 NOTE\n40 %s\n", "", club, item);
	}

	/** Clubs are found in BJ_STORE_CROSS_REF, else in a V4 location (then cached), else go to _ERROR. */
	@Test
	public void ordersAreSplitPerClubLocation() throws Exception {
		// Club 192 with prefix 0 becomes store 0192, which is already mapped to 043.
		db.derby("INSERT INTO BJ_STORE_CROSS_REF VALUES ('043', '0192')");
		// Club 300 is listed in both V4 databases. Club 400 appears only in ORL, under 071.
		db.v4("ATL", "INSERT INTO OECRTS VALUES ('043', 'BJ', ' 0300')", "INSERT INTO OECUSL VALUES ('043', ' 0300')");
		db.v4("ORL", "INSERT INTO OECRTS VALUES ('071', 'BJ', ' 0300'), ('071', 'BJ', ' 0400')",
				"INSERT INTO OECUSL VALUES ('071', ' 0300'), ('071', ' 0400')");
		File out = new File(db.dir, "out");
		out.mkdir();
		// Key suffixes shared by the database settings of both locations below.
		String[] v4 = { "connType", "DIRECT", "dbDriver", "jdbc.transoft.Driver", "dbUrl" };
		// Locations lists 043 before 071. Club 300, found in both, ends up in 043.
		String props = db.props("bj.properties", "Locations", "043:071", "ClubNumberPrefix", "0",
				"OutputDirectory", out.getPath() + File.separator, "Staging.connType", "DIRECT",
				"Staging.dbDriver", "org.apache.derby.jdbc.ClientDriver", "Staging.dbUrl", db.derbyUrl,
				"043Database." + v4[0], v4[1], "043Database." + v4[2], v4[3], "043Database." + v4[4], ReportsDb.v4Url("ATL"),
				"071Database." + v4[0], v4[1], "071Database." + v4[2], v4[3], "071Database." + v4[4], ReportsDb.v4Url("ORL"));
		File storage = new File(db.dir, "storage");
		System.setProperty("extol.storage.dir", storage.getPath());
		storage.mkdir();
		String a = order("192", "A"), b = order("300", "B"), c = order("400", "C"), d = order("999", "D");
		// The input node is written straight into the storage directory as file n1, which
		// StorageID n1 then names. 92 END is the file's trailer.
		Files.write(new File(storage, "n1").toPath(), (a + b + c + d + "92 END\n").getBytes());

		// The name given prefixes every output file, followed by _ and either the location or
		// ERROR.
		assertTrue(FenvatraFunctions.preprocessBJOrderFile(props, "spe192.516", new StorageID("n1")));

		assertEquals(a + b, read(out, "spe192.516_043"));
		assertEquals(c, read(out, "spe192.516_071"));
		// Club 999 is found nowhere, so its order and the trailer go to the _ERROR file.
		assertEquals(d + "92 END\n", read(out, "spe192.516_ERROR"));
		// 0300 and 0400 came from V4 and are now cached in BJ_STORE_CROSS_REF with the location
		// that matched.
		assertEquals("043,0192;043,0300;071,0400",
				ReportsDb.q(db.derbyUrl, "SELECT FENVATRA_LOCATION, BJSTORE FROM BJ_STORE_CROSS_REF ORDER BY BJSTORE"));
	}

	/** Orders that each end in a trailer are written once each, every trailer on its own line. */
	@Test
	public void trailedOrdersAreWrittenOnce() throws Exception {
		db.derby("INSERT INTO BJ_STORE_CROSS_REF VALUES ('043', '0192')");
		File out = new File(db.dir, "out");
		out.mkdir();
		BJOrderPreProcessor p = new BJOrderPreProcessor();
		p.setBjOrderFileName("spe.516");
		p.setProperties(db.props("bj.properties", "Locations", "043", "ClubNumberPrefix", "0", "OutputDirectory",
				out.getPath() + File.separator, "Staging.connType", "DIRECT", "Staging.dbDriver",
				"org.apache.derby.jdbc.ClientDriver", "Staging.dbUrl", db.derbyUrl));
		// Here each order is followed by its own trailer.
		String a = order("192", "A") + "92 END\n", b = order("192", "B") + "92 END\n";
		// Input comes from a stream set directly, with no storage node involved.
		p.setInputStream(new ByteArrayInputStream((a + b).getBytes()));
		p.processOrderFile();
		// The output equals the input: each order and trailer appears exactly once, in order.
		assertEquals(a + b, read(out, "spe.516_043"));
	}

	private static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}
}
