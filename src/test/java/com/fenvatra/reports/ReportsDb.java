/*
 * Each instance records every MariaDB database it creates, and stop drops them all, shuts Derby
 * down if started, and clears transoft.url. The constructor sets transoft.url, a MariaDB URL with
 * a {db} placeholder, then creates one v4t database per udd and loads it through v4Url. Scripts
 * are split on ';' after removing whole-line -- comments. Every exec call opens a fresh
 * connection.
 */
package com.fenvatra.reports;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.derby.drda.NetworkServerControl;

import com.fenvatra.extol.EiDerby;

/**
 * Test support for this area's jobs: the V4 driver stand-in pointed at MariaDB databases
 * v4t_<tag>_<udd> holding stubs/v4-schema.sql, a MariaDB database <tag>_fen holding tfm-mysql.sql
 * and reports-mysql.sql, and on demand a Derby network server (free port) holding ei-derby.sql and
 * reports-derby.sql in schema FENVATRA.
 */
public class ReportsDb {

	public static final String MYSQL = "jdbc:mysql://127.0.0.1:3306/";
	public final File dir;
	public final String mysqlUrl;
	public String derbyUrl;
	private final String tag;
	/**
	 * Each name passed to create; stop drops every one, even if never loaded.
	 */
	private final List<String> databases = new ArrayList<String>();
	private NetworkServerControl server;

	public ReportsDb(String tag, String... udds) throws Exception {
		this.tag = tag;
		dir = Files.createTempDirectory(tag).toFile();
		Class.forName("jdbc.transoft.Driver");
		System.setProperty("transoft.url", MYSQL + "v4t_" + tag + "_{db}?user=root&useSSL=false");
		mysqlUrl = MYSQL + tag + "_fen?user=root&useSSL=false";
		for (String udd : udds) {
			// The udd is lower-cased, e.g. ATL with tag rep gives v4t_rep_atl.
			create("v4t_" + tag + "_" + udd.toLowerCase());
			v4(udd, script("stubs/v4-schema.sql"));
		}
	}

	/** The MariaDB database of tfm-mysql.sql and reports-mysql.sql. */
	public void startMysql() throws Exception {
		create(tag + "_fen");
		exec(mysqlUrl, script("src/main/resources/sql/tfm-mysql.sql"));
		exec(mysqlUrl, script("src/main/resources/sql/reports-mysql.sql"));
	}

	public void startDerby() throws Exception {
		System.setProperty("derby.system.home", dir.getPath());
		server = EiDerby.startServer();
		// The Derby database lives in dir/ei and is created on first connect.
		derbyUrl = "jdbc:derby://localhost:" + EiDerby.port(server) + "/" + new File(dir, "ei").getPath() + ";create=true;user=fenvatra;password=fenvatra";
		derby(script("src/main/resources/sql/ei-derby.sql"));
		derby(script("src/main/resources/sql/reports-derby.sql"));
	}

	public static String v4Url(String udd) {
		return "jdbc:transoft://127.0.0.1:7000/" + udd + ".udd";
	}

	public void v4(String udd, String... sql) throws Exception {
		exec(v4Url(udd), sql);
	}

	public void derby(String... sql) throws Exception {
		exec(derbyUrl, sql);
	}

	public void mysql(String... sql) throws Exception {
		exec(mysqlUrl, sql);
	}

	/** The rows of the query, columns joined by ",", rows by ";". */
	public static String q(String url, String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Connection c = DriverManager.getConnection(url); ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					sb.append(i > 1 ? "," : sb.length() > 0 ? ";" : "").append(rs.getString(i));
			}
		}
		return sb.toString();
	}

	/** Writes a properties file of key, value pairs into the temp folder. */
	public String props(String name, String... keyValues) throws Exception {
		Properties p = new Properties();
		// keyValues must alternate key and value; an odd count throws on the last key.
		for (int i = 0; i < keyValues.length; i += 2)
			p.setProperty(keyValues[i], keyValues[i + 1]);
		File f = new File(dir, name);
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
		return f.getPath();
	}

	public void stop() throws Exception {
		if (server != null)
			server.shutdown();
		for (String db : databases)
			exec(MYSQL + "test?user=root&useSSL=false", "DROP DATABASE IF EXISTS " + db);
		System.clearProperty("transoft.url");
	}

	private void create(String db) throws Exception {
		databases.add(db);
		// Dropped first, so a database left by an aborted run starts empty.
		exec(MYSQL + "test?user=root&useSSL=false", "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db);
	}

	private static String[] script(String path) throws Exception {
		// Relative to the working directory, and every ';' splits, including one inside a quoted
		// string.
		return new String(Files.readAllBytes(Paths.get(path)), "UTF-8").replaceAll("(?m)^--.*$", "").split(";");
	}

	private static void exec(String url, String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
			for (String sql : statements)
				if (sql.trim().length() > 0)
					s.execute(sql);
		}
	}
}
