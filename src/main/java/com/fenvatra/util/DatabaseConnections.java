/*
 * Maps a fixed set of numeric ids to factory methods, each building a JDBC URL, user and password
 * and opening a connection through one of three driver-specific helpers. getConnection dispatches
 * on the id, SOURCES gives each id's name by index, and getConnectionNames turns that array into a
 * readable list.
 */
package com.fenvatra.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Hands out JDBC connections by numeric source id. Every getter returns null instead of throwing
 * when the driver class is missing or connecting fails, so callers must check for null.
 * Each host's address (host:port) is read from a system property, for example donald.address,
 * that defaults to the address named here.
 */
public class DatabaseConnections {
	/**
	 * Each id equals the index of its name in SOURCES, and getConnection switches on these values,
	 * so a new source needs all three kept in step.
	 */
	public static final int DERBY_ON_BERET      = 0;
	public static final int DERBY_ON_GATSBY     = 1;
	public static final int DERBY_ON_BREE       = 2;
	public static final int MYSQL_ON_DONALD     = 3;
	public static final int V4_ATL_PROD         = 4;
	public static final int V4_ATL_MIRROR       = 5;
	public static final int MYSQL_ON_DONALD_TEST= 6;
	public static final int MYSQL_LOCALHOST     = 7;
	
	/**
	 * Indexed by source id; getConnectionNames prints each entry next to its index.
	 */
	public static final String[] SOURCES = {
		"DERBY_ON_BERET",
		"DERBY_ON_GATSBY",
		"DERBY_ON_BREE",
		"MYSQL_ON_DONALD",
		"V4_ATL_PROD",
		"V4_ATL_MIRROR",
		"MYSQL_ON_DONALD_TEST",
		"MYSQL_LOCALHOST",
	};
	
	/**
	 * Walks from the last index down and prepends, so the result lists index 0 first; each line is
	 * three spaces, the name, " = ", the index and a newline.
	 */
	public static String getConnectionNames() {
		String names = "";
		for (int i = SOURCES.length - 1; i >= 0; i--) {
			names = "   " + SOURCES[i] + " = " + i + "\n" + names;
		}
		return names;
	}
	/**
	 * Any id outside 0 to 7 returns null, as does a connection attempt that fails.
	 */
	public static Connection getConnection(int con) {
		switch (con) {
		case DERBY_ON_BERET:
			return derbyOnBeret();
		case DERBY_ON_GATSBY:
			return derbyOnGatsby();
		case DERBY_ON_BREE:
			return derbyOnBree();
		case MYSQL_ON_DONALD:
			return mysqlOnDonald();
		case V4_ATL_PROD:
			return V4ATLProd();
		case V4_ATL_MIRROR:
			return V4ATLMirror();
		case MYSQL_ON_DONALD_TEST:
			return mysqlOnDonaldTest();
		case MYSQL_LOCALHOST:
			return mysqlLocalhost();
		default: return null;
		}
	}
	/**
	 * Registers the Derby network client driver, then connects; either failure is printed to
	 * standard error and null is returned.
	 */
	private static Connection derby(String url, String user, String pass) {
		try {
			Class.forName("org.apache.derby.jdbc.ClientDriver");
			return DriverManager.getConnection(url, user, pass);
		}
		catch (ClassNotFoundException cnfe) {
			System.err.println("Could not load DB Driver: " + cnfe.getMessage());
		}
		catch (SQLException sqle) {
			System.err.println("SQLException caught in derby(): " + sqle.getMessage());
		}
		return null;
	}
	/**
	 * Same pattern as derby, with the MySQL driver class.
	 */
	private static Connection mysql(String url, String user, String pass) {
		try {
			Class.forName("com.mysql.jdbc.Driver");
			return DriverManager.getConnection(url, user, pass);
		}
		catch (ClassNotFoundException cnfe) {
			System.err.println("Could not load DB Driver: " + cnfe.getMessage());
		}
		catch (SQLException sqle) {
			System.err.println("SQLException caught in mysql(): " + sqle.getMessage());
		}
		return null;
	}
	/**
	 * Same pattern as derby, with the driver class used by the two V4 sources.
	 */
	private static Connection v4(String url, String user, String pass) {
		try {
			Class.forName("jdbc.transoft.Driver");
			return DriverManager.getConnection(url, user, pass);
		}
		catch (ClassNotFoundException cnfe) {
			System.err.println("Could not load DB Driver: " + cnfe.getMessage());
		}
		catch (SQLException sqle) {
			System.err.println("SQLException caught in v4(): " + sqle.getMessage());
		}
		return null;
	}
	/**
	 * The system property beret.address, when set, replaces the default host and port; the
	 * database name stays fixed.
	 */
	public static Connection derbyOnBeret() {
		final String url  = "jdbc:derby://" + System.getProperty("beret.address", "192.168.1.115:1535") + "/app_temp";
		final String user = "dbuser";
		final String pass = "CHANGE_ME";
		return derby(url, user, pass);
	}
	public static Connection derbyOnGatsby() {
		final String url  = "jdbc:derby://" + System.getProperty("gatsby.address", "192.168.1.143:1535") + "/app_temp";
		final String user = "dbuser";
		final String pass = "CHANGE_ME";
		return derby(url, user, pass);
	}
	public static Connection derbyOnBree() {
		final String url  = "jdbc:derby://" + System.getProperty("bree.address", "192.168.1.137:1535") + "/app_temp";
		final String user = "dbuser";
		final String pass = "CHANGE_ME";
		return derby(url, user, pass);
	}
	/**
	 * Reads the donald.address property, which mysqlOnDonaldTest also reads, so setting it moves
	 * both sources.
	 */
	public static Connection mysqlOnDonald() {
		final String url  = "jdbc:mysql://" + System.getProperty("donald.address", "192.168.1.75:3306") + "/V4";
		final String user = "appuser";
		final String pass = "CHANGE_ME";
		return mysql(url, user, pass);
	}
	public static Connection mysqlOnDonaldTest() {
		// Targets the test database on the same host as mysqlOnDonald and adds useCursorFetch=true
		// to the URL.
		final String url  = "jdbc:mysql://" + System.getProperty("donald.address", "192.168.1.75:3306") + "/test?useCursorFetch=true";
		final String user = "appuser";
		final String pass = "CHANGE_ME";
		return mysql(url, user, pass);
	}
	public static Connection mysqlLocalhost() {
		// Uses port 3306 on localhost unless mysql.localhost.address is set.
		final String url  = "jdbc:mysql://" + System.getProperty("mysql.localhost.address", "localhost:3306") + "/test";
		final String user = "dbuser";
		final String pass = "CHANGE_ME";
		return mysql(url, user, pass);
	}
	/**
	 * Mirror and production differ only in the system property read for the address and its
	 * default.
	 */
	public static Connection V4ATLMirror() {
		final String url = "jdbc:transoft://" + System.getProperty("v4.mirror.address", "10.4.90.86:7000") + "/ATL.udd";
		final String user= "appuser";
		final String pass= "";
		return v4(url, user, pass);
	}
	public static Connection V4ATLProd() {
		final String url = "jdbc:transoft://" + System.getProperty("v4.prod.address", "192.168.1.90:7000") + "/ATL.udd";
		final String user= "appuser";
		final String pass= "";
		return v4(url, user, pass);
	}
}
