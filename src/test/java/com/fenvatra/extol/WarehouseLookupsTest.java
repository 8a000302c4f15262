/*
 * Tests lookups that read warehouse tables through jdbc.transoft.Driver, whose transoft.url
 * template here points at a local database server reached with jdbc:mysql URLs, so such a server
 * with user root must be running. start writes a settings file with location-prefixed keys,
 * creates the tables from stubs/v4-schema.sql and seeds them; stop drops v4t_plugins_atl and
 * clears the property. The tests cover pick-job case weights, getLawsonItemNumber and the
 * retrieve852Data item document.
 */
package com.fenvatra.extol;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.extol.storage.StorageBroker;
import com.extol.storage.StorageID;
import com.fenvatra.extol.bps.FenvatraFunctions;

/** The warehouse lookups read V4 tables through the V4 driver stand-in, here on MariaDB. */
public class WarehouseLookupsTest {

	private static String props;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("transoft.url", "jdbc:mysql://127.0.0.1:3306/v4t_plugins_{db}?user=root&useSSL=false&createDatabaseIfNotExist=true");
		// Storage for the node that retrieve852Data returns.
		System.setProperty("extol.storage.dir", Files.createTempDirectory("storage").toString());
		File f = File.createTempFile("staging", ".properties");
		// Plain keys lead nowhere: only the location-prefixed keys reach the V4 tables.
		Files.write(f.toPath(), ("connType=DIRECT\ndbDriver=org.apache.derby.jdbc.ClientDriver\ndbUrl=jdbc:derby://localhost:1/none\n"
				+ "043.dbDriver=jdbc.transoft.Driver\n043.dbUrl=jdbc:transoft://v4:7000/ATL.udd\n043.dbUser=u\n043.dbPassword=p\n").getBytes());
		// The 043 prefix matches the location argument the tests pass.
		props = f.getPath();
		// Loading the class lets DriverManager find the driver for the jdbc:transoft URL.
		Class.forName("jdbc.transoft.Driver");
		try (Connection c = DriverManager.getConnection("jdbc:transoft://v4:7000/ATL.udd", "", ""); Statement s = c.createStatement()) {
			// Uses the same comment stripping and semicolon split as EiDerby.
			for (String sql : new String(Files.readAllBytes(Paths.get("stubs/v4-schema.sql")), "UTF-8").replaceAll("(?m)^--.*$", "").split(";"))
				if (sql.trim().length() > 0)
					s.execute(sql);
			// Job 77 item A1 gets two scans inserted out of order; B1 and job 78 are there to be
			// left out.
			s.executeUpdate("INSERT INTO TCM231 (LOC, PCKJOB, ITEM, SCANSEQ, TSC_NWT) VALUES ('043', 77, 'A1', 2, '41.5'), ('043', 77, 'A1', 1, '40.25'), ('043', 77, 'B1', 1, '9'), ('043', 78, 'A1', 1, '39')");
			s.executeUpdate("INSERT INTO IVPLOC (LOC, STORACCT, ITEM, UOMT, LAWITEM) VALUES ('043', 'FENVATRA', 'A1', 'CS', 123456)");
			s.executeUpdate("INSERT INTO IVVITM (LOC, STORACCT, ITEM, VENDNO) VALUES ('043', 'FENVATRA', 'A1 ', '0058295'), ('043', 'FENVATRA', 'B1', '11111')");
			// The expected AvailableQty of 75.0 is 100 − 20 − 5.
			s.executeUpdate("INSERT INTO IVCBAL (LOC, STORACCT, ITEM, QTY, ALCQTY, HLDQTY, LEFFDT) VALUES ('043', 'FENVATRA', 'A1', 100, 20, 5, '2026-12-01')");
			// Only the open line counts toward inbound, 50 − 10 = 40.0; the closed C line is left
			// out.
			s.executeUpdate("INSERT INTO POPDTL (LOC, STORACCT, ITEM, LINESTAT, QTY, RCVQTY, DUEDT) VALUES ('043', 'FENVATRA', 'A1', 'O', 50, 10, '2026-12-20'), ('043', 'FENVATRA', 'A1', 'C', 9, 0, '2026-12-02')");
			s.executeUpdate("INSERT INTO COL120 (LOC, STORACCT, ITEM, PRCSTAT, ORDQTY) VALUES ('043', 'FENVATRA', 'A1', 90, 3), ('043', 'FENVATRA', 'A1', 50, 4), ('043', 'FENVATRA', 'A1', 10, 99)");
			s.executeUpdate("INSERT INTO OECODT (LOC, STORACCT, ITEM, CODTSTAT, SCHQTY, FREEQTY, REQSHPDT) VALUES ('043', 'FENVATRA', 'A1', 'O', 6, 1, '2026-12-22')");
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		// The test database is used only to run the drop.
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test?user=root&useSSL=false")) {
			c.createStatement().execute("DROP DATABASE IF EXISTS v4t_plugins_atl");
		}
		System.clearProperty("transoft.url");
	}

	@Test
	public void pickJobCaseWeightsComeInScanOrder() throws Exception {
		assertEquals("[40.25, 41.5]", FenvatraEbiActionsTest.call("getPickJobCaseWeights", props, "043", "77", "A1").toString());
		Object items = FenvatraEbiActionsTest.call("createWellshireItemCollection");
		FenvatraEbiActionsTest.call("addItemToWellshireCollection", items, "A1", "3", "2", "2", "0", "V ", "CS", "D1", "77", "1");
		FenvatraEbiActionsTest.call("addItemToWellshireCollection", items, "A1", "4", "1", "1", "0", "V", "CS", "D1", "77", "1");
		// The two entries of job 77 get one scan weight each, in scan order, by their keys 3:A1:D1
		// and 4:A1:D1.
		assertEquals("[40.25]", FenvatraEbiActionsTest.call("getWellshireItemWeights", items, "3:A1:D1", props, "043").toString());
		assertEquals("[41.5]", FenvatraEbiActionsTest.call("getWellshireItemWeights", items, "4:A1:D1", props, "043").toString());
	}

	@Test
	public void lawsonItemNumber() throws Exception {
		assertEquals("123456", FenvatraEbiActionsTest.call("getLawsonItemNumber", props, "043", "FENVATRA", "A1", "CS"));
		// There is no IVPLOC row for unit EA, so 0 is expected.
		assertEquals("0", FenvatraEbiActionsTest.call("getLawsonItemNumber", props, "043", "FENVATRA", "A1", "EA"));
	}

	@Test
	public void retrieve852DataBuildsTheItemDocument() throws Exception {
		StorageID node = FenvatraFunctions.retrieve852Data(props);
		try (InputStream in = StorageBroker.getInputStream(node.getId())) {
			// The whole document is expected as a single string with no line breaks.
			assertEquals(Arrays.asList("<Mountaire852><Item><ItemNumber>A1</ItemNumber><AvailableQty>75.0</AvailableQty><AvailableDate>2026-12-01</AvailableDate>"
					+ "<PendingInbound><InboundQty>40.0</InboundQty><InboundDate>2026-12-20</InboundDate></PendingInbound><PendingOutbound>7.0</PendingOutbound>"
					+ "<OutboundOrders><OutboundOrder>7.0</OutboundOrder><OutboundOrderDate>2026-12-22</OutboundOrderDate></OutboundOrders></Item></Mountaire852>"),
					Arrays.asList(new String(in.readAllBytes(), "UTF-8")));
		}
	}
}
