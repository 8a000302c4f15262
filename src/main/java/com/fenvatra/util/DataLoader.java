package com.fenvatra.util;

import com.fenvatra.extol.bps.FenvatraFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class DataLoader {
	/**
	 * Stored in the APROGRAM column of both header rows.
	 */
	public final static String PROG_NAME = "JAVALOADER";
	private static final Logger  logger  = Logger.getLogger(DataLoader.class);

	private String databaseUrl;
	private String databaseUser;
	private String databasePassword;
	private String databaseClass;

	private String usqlUrl;
	private String usqlUser;
	private String usqlPassword;
	private String usqlClass;

	/**
	 * Becomes true only once both connections have committed; the finally block reads it to decide
	 * whether to roll back.
	 */
	private boolean commited = false;

	/**
	 * Statements and connections live in fields rather than locals so the finally block can close
	 * whichever of them were opened before a failure.
	 */
	private PreparedStatement upcrPstmt = null;
	private Connection        usqlConn  = null;
	private Connection        dbConn    = null;
	private PreparedStatement dbHdrInsertPstmt = null;
	private PreparedStatement dbDtlInsertPstmt = null;
	private PreparedStatement dbDtlQueryPstmt  = null;
	private PreparedStatement dbDtlUpdatePstmt = null;
	private PreparedStatement usqlHdrInsertPstmt = null;
	private PreparedStatement usqlDtlInsertPstmt = null;
	private PreparedStatement usqlDtlUpdatePstmt = null;

	/**
	 * Reads all of data into memory before any write, then runs the lookup pass, the
	 * first-database pass and the second-database pass in sequence. Whatever the first failing
	 * step throws is logged and rethrown, and the finally block still rolls back and closes.
	 */
	public void importData(String loc, String contract, String userId, String fileName, Object data) throws Exception {
		long totalStart = System.currentTimeMillis();
		ResultSet queryRs = null;
		String line = null;
		int counter = 0;
		try {
			long start = 0;
			long end = 0;
			ArrayList<ItemRecord> list = new ArrayList<ItemRecord>();
			BufferedReader reader = FenvatraFunctions.getBufferedReader(data);

			line = reader.readLine();
			// Loads the JDBC driver class named in the properties before DriverManager is asked
			// for the connection.
			Class.forName(databaseClass);
			dbConn = DriverManager.getConnection(databaseUrl, databaseUser, databasePassword);
			logger.debug("Connected to: " + databaseUrl);
			// With auto-commit off, the header, status updates and detail inserts on dbConn stay
			// pending until dbConn.commit near the end, so the rollback in finally can undo them.
			dbConn.setAutoCommit(false);
			while (line != null) {
				// Each input line becomes one record, tagged with the call's loc and contract and
				// status A, which is later written to the STATUS column of the new rows.
				ItemRecord record = new ItemRecord(line);
				record.setLoc(loc);
				record.setContract(contract);
				record.setStatus("A");
				list.add(record);
				line = reader.readLine();
				counter++;
			}
			logger.info("Processing " + counter + " lines");
			reader.close();
			ItemRecord record = null;

			list.trimToSize();
			Class.forName(usqlClass);
			usqlConn    = DriverManager.getConnection(usqlUrl, usqlUser, usqlPassword);
			logger.debug("Connected to: " + usqlUrl);
			// usqlConn's status updates and inserts are likewise kept back until the commit below.
			usqlConn.setAutoCommit(false);
			// Prepared only when the field is null; it is closed and set back to null after the
			// lookup loop, so each call prepares it against its own connection.
			if (upcrPstmt == null) {
				upcrPstmt = usqlConn.prepareStatement("SELECT STORACCT, ITEM, UOMT FROM IVUPCR WHERE LOC = ? AND CONTRACT = ? AND UPC = ?");	
			}
			start = System.currentTimeMillis();
			ResultSet rs2 = null;
			String currentCustItem      = "";
			String currentFenvatraItem    = "";
			String currentUomt          = "";
			String currentStorAcct      = "";
			int numDistinct = 0;
			int numValid = 0;
			// Look up each distinct customer item once; consecutive repeats reuse the last match
			for (int i = 0; i < list.size(); i++) {
				record = list.get(i);
				// A query runs only when the customer item differs from the previous record's; for
				// items A, A, B, A it runs three times and numDistinct ends at 3.
				if (!currentCustItem.equals(record.getCusItem())) {
					upcrPstmt.setString(1, loc);
					upcrPstmt.setString(2, contract);
					upcrPstmt.setString(3, record.getCusItem());
					numDistinct++;
					rs2 = upcrPstmt.executeQuery();
					// Only the first IVUPCR row is used; its values are copied onto the record and
					// remembered so that following repeats of the same item can reuse them.
					if (rs2.next()) {
						numValid++;
						record.setStorAcct(rs2.getString("STORACCT"));
						record.setItem(rs2.getString("ITEM"));
						record.setUomt(rs2.getString("UOMT"));
						currentFenvatraItem = record.getItem();
						currentCustItem   = record.getCusItem();
						currentUomt       = record.getUomt();
						currentStorAcct   = record.getStorAcct();
						list.set(i, record);
						record = null;
					}
					else {
						// Repeats of an item with no match get an empty item, store account and
						// unit, which makes both write loops skip them.
						currentCustItem = record.getCusItem();
						logger.debug("Match not found for custItem: " + currentCustItem);
						currentFenvatraItem = "";
						currentStorAcct   = "";
						currentUomt       = "";
					}
				}
				else if (currentCustItem != null) {
					record.setStorAcct(currentStorAcct);
					record.setItem(currentFenvatraItem);
					record.setUomt(currentUomt);
					list.set(i, record);
					record = null;
				}
				record = null;
			}
			if (rs2 != null) {
				rs2.close();
			}
			upcrPstmt.close();
			upcrPstmt = null;
			end = System.currentTimeMillis();
			logger.info("time for upcr query: " + (end - start) / 1000.0);
			logger.info("numDistinct: " + numDistinct);
			logger.info("numValid: "    + numValid);

			// Will hold the key the first database generates for the header; it is reused as
			// FCSTHD on every detail row in both databases.
			int     fcstHdKey = 0;
			final Date now = Calendar.getInstance().getTime();
			final SimpleDateFormat sdfyyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
			final String date              = sdfyyyyMMdd.format(now);
			final SimpleDateFormat sdfHHmmss = new SimpleDateFormat("HHmmss");
			// The time is stored as an integer built from HHmmss, so 09:05:07 gives the string
			// 090507 and the value 90507.
			final int time                 = Integer.parseInt(sdfHHmmss.format(now));
			// The header goes into dbConn first because its generated key is needed by every later
			// insert.
			dbHdrInsertPstmt = dbConn.prepareStatement("INSERT INTO FCCSHD "
					+ "(LOC, ADDUSR, ADDDT, APROGRAM, ADDTM, CONTRACT) "
					+ "VALUES(?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
			dbHdrInsertPstmt.setString(1, loc);
			dbHdrInsertPstmt.setString(2, userId);
			dbHdrInsertPstmt.setString(3, date);
			dbHdrInsertPstmt.setString(4, PROG_NAME);
			dbHdrInsertPstmt.setInt(5, time);
			dbHdrInsertPstmt.setString(6, contract);
			dbHdrInsertPstmt.executeUpdate();
			ResultSet rs = dbHdrInsertPstmt.getGeneratedKeys();
			// Reads the single generated key; the code expects the driver to return one row here.
			rs.next();
			fcstHdKey  = rs.getInt(1);
			rs.close();

			// Looks for an active (status A) row with the same location, store account, item, unit
			// and week-end date; only whether such a row exists is used.
			dbDtlQueryPstmt = dbConn.prepareStatement("SELECT FCSTKEY, STATUS FROM FCCSFC WHERE "
					+ "LOC = ? AND "
					+ "STORACCT = ? AND "
					+ "ITEM = ? AND "
					+ "UOMT = ? AND "
					+ "STATUS = ? AND "
					+ "WKENDDT = ?");

			dbDtlUpdatePstmt = dbConn.prepareStatement("UPDATE FCCSFC SET STATUS = ? WHERE "
					+ "LOC = ? AND "
					+ "STORACCT = ? AND "
					+ "ITEM = ? AND "
					+ "UOMT = ? AND "
					+ "STATUS = ? AND "
					+ "WKENDDT = ?");
			start = System.currentTimeMillis();
			dbDtlInsertPstmt = dbConn.prepareStatement("INSERT INTO FCCSFC "
					+ "(FCSTHD, LOC, STORACCT, ITEM, UOMT, CONTRACT, CUSTOMER, BILLTO, WKENDDT, "
					+ "FCQTY, UOMQ, NWGHT, GWGHT, UOMW, CUSITEM, STATUS) "
					+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
			// The same status change on usqlConn; both updates get the same parameters, so the two
			// databases flip the same rows from A to I.
			usqlDtlUpdatePstmt = usqlConn.prepareStatement("UPDATE FCCSFC SET STATUS = ? WHERE "
					+ "LOC = ? AND "
					+ "STORACCT = ? AND "
					+ "ITEM = ? AND "
					+ "UOMT = ? AND "
					+ "STATUS = ? AND "
					+ "WKENDDT = ?");

			for (int i = 0; i < list.size(); i++) {
				// Logs at i = 0, 1000, 2000 and so on, once per thousand records.
				if (i % 1000 == 0) {
					logger.debug("1000 recs processed");
				}
				record = list.get(i);
				// Records whose lookup left the item empty are not written to either database.
				if (record.getItem().length() > 0) {
					dbDtlQueryPstmt.setString(1, loc);
					dbDtlQueryPstmt.setString(2, record.getStorAcct());
					dbDtlQueryPstmt.setString(3, record.getItem());
					dbDtlQueryPstmt.setString(4, record.getUomt());
					dbDtlQueryPstmt.setString(5, "A");
					dbDtlQueryPstmt.setDate(6, new java.sql.Date(record.getWkEndDt().getTime()));
					queryRs = dbDtlQueryPstmt.executeQuery();
					// Deactivate an existing active forecast for the same item and week in both databases
					if (queryRs.next()) {
						usqlDtlUpdatePstmt.setString(1, "I");
						usqlDtlUpdatePstmt.setString(2, loc);
						usqlDtlUpdatePstmt.setString(3, record.getStorAcct());
						usqlDtlUpdatePstmt.setString(4, record.getItem());
						usqlDtlUpdatePstmt.setString(5, record.getUomt());
						usqlDtlUpdatePstmt.setString(6, "A");
						usqlDtlUpdatePstmt.setDate(7, new java.sql.Date(record.getWkEndDt().getTime()));
						usqlDtlUpdatePstmt.executeUpdate();

						dbDtlUpdatePstmt.setString(1, "I");
						dbDtlUpdatePstmt.setString(2, loc);
						dbDtlUpdatePstmt.setString(3, record.getStorAcct());
						dbDtlUpdatePstmt.setString(4, record.getItem());
						dbDtlUpdatePstmt.setString(5, record.getUomt());
						dbDtlUpdatePstmt.setString(6, "A");
						dbDtlUpdatePstmt.setDate(7, new java.sql.Date(record.getWkEndDt().getTime()));
						dbDtlUpdatePstmt.executeUpdate();
					}
					// Inserts the new detail row under the header key; its STATUS comes from the
					// record, which is A for every line read above.
					dbDtlInsertPstmt.setInt(1, fcstHdKey);
					dbDtlInsertPstmt.setString(2, record.getLoc());
					dbDtlInsertPstmt.setString(3, record.getStorAcct());
					dbDtlInsertPstmt.setString(4, record.getItem());
					dbDtlInsertPstmt.setString(5, record.getUomt());
					dbDtlInsertPstmt.setString(6, record.getContract());
					dbDtlInsertPstmt.setString(7, record.getCustomer());
					dbDtlInsertPstmt.setString(8, record.getBillTo());
					dbDtlInsertPstmt.setDate(9, new java.sql.Date(record.getWkEndDt().getTime()));
					dbDtlInsertPstmt.setDouble(10, record.getFcQty());
					dbDtlInsertPstmt.setString(11, record.getUomq());
					dbDtlInsertPstmt.setDouble(12, record.getNwght());
					dbDtlInsertPstmt.setDouble(13, record.getGwght());
					dbDtlInsertPstmt.setString(14, record.getUomw());
					dbDtlInsertPstmt.setString(15, record.getCusItem());
					dbDtlInsertPstmt.setString(16, record.getStatus());
					dbDtlInsertPstmt.executeUpdate();
					rs = dbDtlInsertPstmt.getGeneratedKeys();
					rs.next();
					final int key = rs.getInt(1);
					rs.close();
					// The generated detail key is kept on the record so the second-database pass
					// can write the same FCSTKEY.
					record.setFcstKey(key);
					list.set(i, record);
				}
			}
			end = System.currentTimeMillis();
			logger.info("time for db dtl insert & db&usql update: " + (end - start) / 1000.0);

			// The second-database header gets the key generated by the first database, so both
			// headers and their details share keys.
			usqlHdrInsertPstmt = usqlConn.prepareStatement("INSERT INTO FCCSHD "
					+ "(FCSTHD, LOC, ADDUSR, ADDDT, APROGRAM, ADDTM, CONTRACT) "
					+ "VALUES(?,?,?,?,?,?,?)");
			usqlHdrInsertPstmt.setInt(1, fcstHdKey);
			usqlHdrInsertPstmt.setString(2, loc);
			usqlHdrInsertPstmt.setString(3, userId);
			usqlHdrInsertPstmt.setString(4, date);
			usqlHdrInsertPstmt.setString(5, PROG_NAME);
			usqlHdrInsertPstmt.setInt(6, time);
			usqlHdrInsertPstmt.setString(7, contract);
			usqlHdrInsertPstmt.executeUpdate();
			usqlHdrInsertPstmt.close();
			usqlHdrInsertPstmt = null;

			start = System.currentTimeMillis();
			usqlDtlInsertPstmt = usqlConn.prepareStatement("INSERT INTO FCCSFC "
					+ "(FCSTKEY, FCSTHD, LOC, STORACCT, ITEM, UOMT, CONTRACT, CUSTOMER, BILLTO, WKENDDT, "
					+ "FCQTY, UOMQ, NWGHT, GWGHT, UOMW, CUSITEM, STATUS) "
					+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			// Second pass over the same list with the same empty-item filter, so each row inserted
			// on dbConn gets a twin here with identical FCSTKEY and FCSTHD.
			for (int i = 0; i < list.size(); i++) {
				record = list.get(i);
				if (record.getItem().length() > 0) {
					usqlDtlInsertPstmt.setInt(1, record.getFcstKey());
					usqlDtlInsertPstmt.setInt(2, fcstHdKey);
					usqlDtlInsertPstmt.setString(3, record.getLoc());
					usqlDtlInsertPstmt.setString(4, record.getStorAcct());
					usqlDtlInsertPstmt.setString(5, record.getItem());
					usqlDtlInsertPstmt.setString(6, record.getUomt());
					usqlDtlInsertPstmt.setString(7, record.getContract());
					usqlDtlInsertPstmt.setString(8, record.getCustomer());
					usqlDtlInsertPstmt.setString(9, record.getBillTo());
					// Here the week-end date is passed as a yyyy-MM-dd string, whereas the dbConn
					// insert passes a java.sql.Date.
					usqlDtlInsertPstmt.setString(10, sdfyyyyMMdd.format(record.getWkEndDt()));
					usqlDtlInsertPstmt.setDouble(11, record.getFcQty());
					usqlDtlInsertPstmt.setString(12, record.getUomq());
					usqlDtlInsertPstmt.setDouble(13, record.getNwght());
					usqlDtlInsertPstmt.setDouble(14, record.getGwght());
					usqlDtlInsertPstmt.setString(15, record.getUomw());
					usqlDtlInsertPstmt.setString(16, record.getCusItem());
					usqlDtlInsertPstmt.setString(17, record.getStatus());
					usqlDtlInsertPstmt.executeUpdate();
				}
			}
			end = System.currentTimeMillis();
			logger.info("time for usql dtl insert: " + (end - start) / 1000.0);

			start = System.currentTimeMillis();
			// dbConn commits before usqlConn, and commited is set only after both calls return.
			dbConn.commit();
			usqlConn.commit();
			commited = true;
			end = System.currentTimeMillis();
			logger.info("time for db commit: " + (end - start) / 1000.0);
		}
		catch (Exception e) {
			// While parsing, counter is the number of lines already read, so counter + 1 is the
			// 1-based number of the line held in line.
			logger.error("Error at line " + (counter + 1) + " data: " + line);
			throw e;
		}
		finally {
			try {
				// commited turns true only after both commits. Until then every header, status
				// update and detail insert on dbConn and usqlConn is rolled back here. If dbConn
				// was never opened, rollback throws NullPointerException, which the catch below
				// only logs.
				if (!commited) {
					dbConn.rollback();
					if (usqlConn != null) {
						usqlConn.rollback();
					}
				}
			}
			catch(Exception ex) {
				logger.error("Error rolling back:", ex);
			}
			// Each statement, result set and connection is closed through the shared helper,
			// usqlConn's objects first and dbConn last.
			long start = System.currentTimeMillis();
			FenvatraFunctions.closeObject(usqlHdrInsertPstmt);
			FenvatraFunctions.closeObject(usqlDtlInsertPstmt);
			FenvatraFunctions.closeObject(usqlDtlUpdatePstmt);
			FenvatraFunctions.closeObject(upcrPstmt);
			FenvatraFunctions.closeObject(usqlConn);
			FenvatraFunctions.closeObject(queryRs);
			FenvatraFunctions.closeObject(dbDtlInsertPstmt);
			FenvatraFunctions.closeObject(dbDtlQueryPstmt);
			FenvatraFunctions.closeObject(dbDtlUpdatePstmt);
			FenvatraFunctions.closeObject(dbHdrInsertPstmt);
			FenvatraFunctions.closeObject(dbConn);
			long end = System.currentTimeMillis();
			logger.info("time for closing connections: " + (end - start) / 1000.0);
		}
		long totalEnd = System.currentTimeMillis();
		logger.info("Total time: " + (totalEnd - totalStart) / 1000.0);
	}
	/**
	 * Builds a loader from a properties file and runs one import. The second-database URL can be
	 * set per location: for loc ATL the key usqlUrl.ATL is tried before plain usqlUrl. Missing
	 * password properties become empty strings, and any exception is logged and rethrown.
	 */
	public static void runForecastImport(String propFile, String loc, String contract, String user, String fileName, Object data) throws Exception {
		try {
			final DataLoader loader = new DataLoader();
			final Properties p = PropertyUtils.createProperties(propFile);
			loader.databaseUrl   = p.getProperty("databaseUrl");
			loader.databaseUser  = p.getProperty("databaseUser");
			loader.databasePassword = p.getProperty("databasePassword");
			loader.databaseClass = p.getProperty("databaseClass");

			loader.usqlUrl   = p.getProperty("usqlUrl." + loc, p.getProperty("usqlUrl"));
			loader.usqlUser  = p.getProperty("usqlUser");
			loader.usqlPassword = p.getProperty("usqlPassword");
			loader.usqlClass = p.getProperty("usqlClass");
			if (loader.usqlPassword == null) {
				loader.usqlPassword = "";
			}
			if (loader.databasePassword == null) {
				loader.databasePassword = "";
			}
			loader.importData(loc, contract, user, fileName, data);
		}
		catch (Exception ex) {
			logger.error("Error:", ex);
			throw ex;
		}
	}
	/**
	 * Expects five arguments: properties file, location, contract, user id and input file path;
	 * the path is used both as fileName and as the File holding the data. Log4j is configured from
	 * logger.properties, and failures, including too few arguments, are printed rather than
	 * rethrown.
	 */
	public static void main(String[] args) {
		try {
			PropertyConfigurator.configure("logger.properties");
			runForecastImport(args[0], args[1], args[2], args[3], args[4], new File(args[4]));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
