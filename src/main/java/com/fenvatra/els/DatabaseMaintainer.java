/*
 * Makes sure an embedded Derby database has the FENVATRA schema and the QUEUE_TABLE queue with its
 * DATA_TYPE/LOC index. The constructor does the whole job in order. It configures log4j from the
 * property file if nothing else has, opens a connection through DBConnection with the given key
 * prefix, runs initDatabase and closes the connection.
 */
package com.fenvatra.els;

import com.fenvatra.extol.bps.FenvatraFunctions;
import com.fenvatra.util.DBConnection;
import com.fenvatra.util.LoggingUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.derby.jdbc.EmbeddedDriver;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Creates the FENVATRA schema, the queue table and its index on first run. When they already exist
 * nothing is changed, so this can run at every start.
 */
public class DatabaseMaintainer {
	
	/**
	 * REC_ID is generated by the database in increasing order, which lets RecordProcessor send
	 * rows oldest first.
	 */
	public static final String SQL_CREATE_QUEUE_TABLE = "CREATE TABLE QUEUE_TABLE (REC_ID BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY CONSTRAINT PEOPLE_PK PRIMARY KEY, DATA_TYPE CHAR(1), LOC CHAR(3), DATA_CONTENTS VARCHAR(1024))";
	public static final String SQL_CREATE_TYPE_LOC_INDEX = "CREATE INDEX TYPE_LOC_IDX ON QUEUE_TABLE (DATA_TYPE, LOC)";
	public static final String SQL_CREATE_FENVATRA_SCHEMA = "CREATE SCHEMA FENVATRA";
	private Connection conn = null; 
	
	private static final Logger logger = Logger.getLogger(DatabaseMaintainer.class);
	
	public DatabaseMaintainer(String propFile, String propPrefix) {
    if (!LoggingUtilities.isLog4jConfigured()) {
      PropertyConfigurator.configureAndWatch(propFile);
    }
    logger.info("Setting up ELS queue database..");
    connect(propFile, propPrefix);
    initDatabase();
    disconnect();
	}
	
	public void initDatabase() {
	  try {
      ResultSet rs = conn.getMetaData().getSchemas();
      Statement stmt = conn.createStatement();
      boolean schemaExists = false;
      // Stops scanning once FENVATRA is found; column 1 of getSchemas is the schema name.
      while (rs.next() && !schemaExists) {
        String schema = rs.getString(1);
        if ("FENVATRA".equals(schema)) {
          schemaExists = true;
        }
      }
      if (!schemaExists) {
        logger.debug("Executing " + SQL_CREATE_FENVATRA_SCHEMA);
        stmt.execute(SQL_CREATE_FENVATRA_SCHEMA);
      }
      rs.close();
      
      // Derby stores unquoted identifiers in upper case, so the lookup must use "FENVATRA" and
      // "QUEUE_TABLE" exactly as written.
      rs = conn.getMetaData().getTables(null, "FENVATRA", "QUEUE_TABLE", null);
      // The index is only created together with the table, so a table that already exists without
      // it is left as it is.
      if (!rs.next()) {
        logger.debug("Executing " + SQL_CREATE_QUEUE_TABLE);
        stmt.execute(SQL_CREATE_QUEUE_TABLE);
        
        logger.debug("Executing " + SQL_CREATE_TYPE_LOC_INDEX);
        stmt.execute(SQL_CREATE_TYPE_LOC_INDEX);
        stmt.close();
      }
      rs.close();
      stmt.close();
	  }
	  catch (Exception ex) {
	    logger.error("Error in initDatabase!", ex);
	  }
	}
	
	
	public void connect(String propFile, String propPrefix) {
	  try {
	    DBConnection db = new DBConnection();
	    db.setPropertyPrefix(propPrefix);
	    db.load(propFile);
      // Creating an EmbeddedDriver loads the class, whose static setup registers Derby's embedded
      // driver with DriverManager before db.connect() opens the connection.
      new EmbeddedDriver();
	    this.conn = db.connect();
	  }
	  catch (Exception ex) {
	    logger.error("Error in connectin to database!", ex);
	  }
	}
	
	public void disconnect() {
	  FenvatraFunctions.closeObject(this.conn);
	}
}
