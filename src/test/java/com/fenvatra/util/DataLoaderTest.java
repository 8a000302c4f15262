/*
 * Runs DataLoader's forecast import against two databases built by TestDb: one for the load
 * tables, and a V4 database reached through the transoft.url template with its {db} placeholder.
 * setUp must run first to create both schemas and the single IVUPCR row through which items are
 * mapped. tearDown drops both databases and clears the property.
 */
package com.fenvatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The forecast import writes the MySQL load database and V4 (driver stand-in), both on MariaDB. */
public class DataLoaderTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// The test expects the rows of location 077, whose usqlUrl names ATL, to land in
		// v4t_dl_atl.
		System.setProperty("transoft.url", TestDb.url("v4t_dl_{db}"));
		TestDb.create("v4t_dl_atl", TestDb.V4_SCHEMA);
		TestDb.create("v4t_dl_load", TestDb.TFM_SCHEMA);
		TestDb.exec("v4t_dl_atl", "INSERT INTO IVUPCR (LOC, CONTRACT, UPC, STORACCT, ITEM, UOMT) VALUES ('077', 'TFM', '123', 'TFMACCT', 'IT-9', 'CS')");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		TestDb.drop("v4t_dl_atl", "v4t_dl_load");
		System.clearProperty("transoft.url");
	}

	/**
	 * Items map through IVUPCR (unknown ones are skipped); a second import sets the first one's rows inactive.
	 * A third import that fails at its second line (a bad date) changes neither database.
	 */
	@Test
	public void forecastImportReplacesTheActiveForecast() throws Exception {
		File dir = Files.createTempDirectory("forecast").toFile();
		File props = new File(dir, "dataloader.properties");
		Files.write(props.toPath(), ("databaseClass=com.mysql.jdbc.Driver\ndatabaseUrl=" + TestDb.url("v4t_dl_load")
				+ "\ndatabaseUser=root\nusqlClass=jdbc.transoft.Driver\nusqlUrl=jdbc:transoft://v4:7000/ORL.udd\n"
				+ "usqlUrl.077=jdbc:transoft://v4:7000/ATL.udd\nusqlUser=appuser\n").getBytes());
		File data = new File(dir, "forecast.txt");
		// Each import reads three lines but the expected result holds two rows per import, because
		// one line's item has no IVUPCR row.
		Files.write(data.toPath(), "00012305/23/09000010\n00012305/30/09000020\n00099905/23/09000005\n".getBytes());

		DataLoader.runForecastImport(props.getPath(), "077", "TFM", "tester", data.getPath(), data);
		DataLoader.runForecastImport(props.getPath(), "077", "TFM", "tester", data.getPath(), data);
		// The second line's date is malformed, so this import must throw and leave both databases
		// as the second import left them.
		Files.write(data.toPath(), "00012305/23/09000030\n00012305/3x/09000040\n".getBytes());
		try {
			DataLoader.runForecastImport(props.getPath(), "077", "TFM", "tester", data.getPath(), data);
			fail();
		}
		catch (Exception expected) {
		}

		// Keys 1 and 2 from the first import are now inactive (I) and keys 3 and 4 from the second
		// are active (A); the failed import added none.
		String rows = "1|1|2009-05-23|10.000|I,2|1|2009-05-30|20.000|I,3|2|2009-05-23|10.000|A,4|2|2009-05-30|20.000|A";
		String sql = "SELECT FCSTKEY, FCSTHD, WKENDDT, FCQTY, STATUS FROM FCCSFC ORDER BY FCSTKEY";
		assertEquals(rows, TestDb.rows("v4t_dl_load", sql));
		assertEquals(rows, TestDb.rows("v4t_dl_atl", sql));
		assertEquals("077|TFMACCT|IT-9|CS|TFM|123", TestDb.rows("v4t_dl_atl",
				"SELECT DISTINCT LOC, STORACCT, ITEM, UOMT, CONTRACT, CUSITEM FROM FCCSFC"));
		assertEquals("1|tester|JAVALOADER,2|tester|JAVALOADER", TestDb.rows("v4t_dl_atl",
				"SELECT FCSTHD, ADDUSR, APROGRAM FROM FCCSHD ORDER BY FCSTHD"));
	}
}
