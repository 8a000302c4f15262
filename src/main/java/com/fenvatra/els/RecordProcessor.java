/*
 * Moves lines through a Derby queue table. loadRecords reads a text file into QUEUE_TABLE rows
 * tagged with a data type and location. sendRecords later streams the rows for one type and
 * location to a SocketSender in REC_ID order and deletes each row once it is sent. connect must
 * run first: it loads the property file that also supplies the socket settings, connect delay and
 * archive directory, and it opens the connection the prepared statements are built on. The
 * statements, result set and sender live in fields and are reused across calls until disconnectAll
 * closes them.
 */
package com.fenvatra.els;

import com.fenvatra.extol.bps.FenvatraFunctions;
import com.fenvatra.util.DBConnection;
import com.fenvatra.util.FileUtilities;
import com.fenvatra.util.PropertyUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.derby.jdbc.EmbeddedDriver;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RecordProcessor {

	private static final Logger logger = Logger.getLogger(RecordProcessor.class);

	public static final String DB_PROP_PREFIX = "els.db.";
	public static final String SOCKET_CONNECT_DELAY_KEY = "els.connect.delay";
	public static final String SQL_SELECT_TYPE_RECS = "SELECT * FROM QUEUE_TABLE WHERE DATA_TYPE = ? AND LOC = ? ORDER BY REC_ID ASC";
	public static final String SQL_DELETE_REC = "DELETE FROM QUEUE_TABLE WHERE REC_ID = ?";
	public static final String SQL_INSERT = "INSERT INTO QUEUE_TABLE (DATA_TYPE, DATA_CONTENTS, LOC) VALUES (?,?,?)";

	private Connection conn = null;

	private PreparedStatement selectPstmt = null;
	private PreparedStatement deletePstmt = null;
	private PreparedStatement insertPstmt = null;
	private ResultSet rs = null;

	private SocketSender sender = null;
	private Properties props = new Properties();

	public RecordProcessor() {
	}

	/**
	 * Replaces every previously loaded property.
	 */
	public void loadProperties(String propFile) throws IOException {
		this.props = PropertyUtils.createProperties(propFile);
	}

	public void connect(String propFile) throws Exception {
		loadProperties(propFile);
		DBConnection db = new DBConnection();
		db.setPropertyPrefix(DB_PROP_PREFIX);
		db.parseProperties(props);
		new EmbeddedDriver();
		this.conn = db.connect();
	}

	/**
	 * Closes the result set and statements before their connection, then the sender; exceptions
	 * from the sender are swallowed.
	 */
	public void disconnectAll() {
		logger.info("Disconnecting RecordProcessor");
		FenvatraFunctions.closeObject(this.rs);
		FenvatraFunctions.closeObject(this.deletePstmt);
		FenvatraFunctions.closeObject(this.selectPstmt);
		FenvatraFunctions.closeObject(this.insertPstmt);
		FenvatraFunctions.closeObject(this.conn);
		if (this.sender != null) {
			try {
				this.sender.disconnect();
			} catch (Exception ex) {
			}
		}
	}

	public void sendRecords(String type, String loc) throws Exception {
		// type and loc are bound only when the statement is first prepared, so every later call on
		// this instance selects the rows of the first call's type and location.
		if (selectPstmt == null) {
			selectPstmt = conn.prepareStatement(SQL_SELECT_TYPE_RECS);
			selectPstmt.setString(1, type);
			selectPstmt.setString(2, loc);
		}

		if (deletePstmt == null) {
			deletePstmt = conn.prepareStatement(SQL_DELETE_REC);
		}

		rs = selectPstmt.executeQuery();
		int counter = 1;
		long total = 0;
		try {
			while (rs.next()) {
				if (Thread.interrupted()) {
					throw new InterruptedException("Thread was interrupted, will stop sending records");
				}
				// The socket is opened on the first row, so an empty queue opens no connection.
				// Before connecting, it waits els.connect.delay milliseconds, or 0 when the key is
				// unset.
				if (this.sender == null) {
					this.sender = new SocketSender();
					Thread.sleep(Integer.parseInt(props.getProperty(SOCKET_CONNECT_DELAY_KEY, "0")));
					this.sender.configureByProps(props, loc);
					this.sender.connect(type);
				}

				long key = rs.getLong("REC_ID");
				String data = rs.getString("DATA_CONTENTS");
				if (logger.isDebugEnabled()) {
					logger.debug("Sending rec_id " + key + " for " + loc + "," + type);
				}
				String dataType = rs.getString("DATA_TYPE");
				sender.sendLine(data, counter, dataType);
				// Line numbers go out as five digits, so after 99999 the counter restarts at 1 and
				// the amount already sent is carried in total. For 100000 rows, row 99999 rolls
				// counter to 1 with total 99999, and row 100000 leaves counter at 2. The finally
				// block then reports 99999 + 2 - 1 = 100000.
				if (++counter > 99999) {
					counter = 1;
					total += 99999;
					logger.info("Rolling sent counter at 99999...");
				}
				// The row is deleted only after sendLine returns, so a row whose send or ack fails
				// stays in the table for a later call.
				deletePstmt.setLong(1, key);
				deletePstmt.executeUpdate();
			}
		} catch (SocketException se) {
			throw new Exception("Error sending data to " + this.sender.getHost() + " on port " + this.sender.getPort(), se);
		} catch (SocketTimeoutException ste) {
			throw new Exception("Error sending data to " + this.sender.getHost() + " on port " + this.sender.getPort(), ste);
		} finally {
			// Counts only rows that sendLine accepted, also when the loop ends with an exception.
			long sum = total + counter - 1;
			logger.info("Sent " + sum + " records");
			FenvatraFunctions.closeObject(this.rs);
		}
	}

	public void loadRecords(String fileName, String dataType, String loc) throws IOException, SQLException {
		BufferedReader br = null;
		
		if (this.insertPstmt == null) {
			this.insertPstmt = this.conn.prepareStatement(SQL_INSERT);
		}
		// All lines of the file go in one transaction, committed after the last line and rolled
		// back when a line or the read fails. An empty file inserts nothing and logs a warning.
		conn.setAutoCommit(false);
		String line = null;
		int counter = 0;
		try {
			// A missing or unreadable file throws here and takes the same rollback path, with br
			// still null.
			br = new BufferedReader(new FileReader(fileName));
			while ((line = br.readLine()) != null) {
				this.insertPstmt.setString(1, dataType);
				this.insertPstmt.setString(2, line);
				this.insertPstmt.setString(3, loc);
				this.insertPstmt.executeUpdate();
				counter++;
			}
			conn.commit();
		} catch (IOException | SQLException ex) {
			conn.rollback();
			conn.setAutoCommit(true);
			FenvatraFunctions.closeObject(br);
			throw ex;
		}
		String message = counter + " lines were loaded into the queue";
		logger.log(counter > 0 ? Level.INFO : Level.WARN, message);
		br.close();
		conn.setAutoCommit(true);
		// move file
		try {
			FileUtilities.moveFile(fileName, props.getProperty("els.data.archiveDir"), false);
		} catch (Exception ex) {
			logger.error("Error in moving file... will delete", ex);
		}
		// Runs whether or not the move succeeded, so a failed move still removes the file from its
		// input location.
		new File(fileName).delete();
	}

}
