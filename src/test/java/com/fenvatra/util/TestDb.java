package com.fenvatra.util;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/** Test support: databases on this machine's MariaDB, loaded with the project's schema files. */
class TestDb {

	static final String V4_SCHEMA = "stubs/v4-schema.sql";
	static final String TFM_SCHEMA = "src/main/resources/sql/tfm-mysql.sql";

	static String url(String db) {
		return "jdbc:mysql://127.0.0.1:3306/" + db + "?user=root&useSSL=false";
	}

	/** Creates the database afresh and runs the schema files in it. */
	static void create(String db, String... schemaFiles) throws Exception {
		try (Connection c = DriverManager.getConnection(url("test")); Statement s = c.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS " + db);
			s.execute("CREATE DATABASE " + db);
		}
		try (Connection c = DriverManager.getConnection(url(db))) {
			for (String f : schemaFiles)
				runSchema(c, f, "");
		}
	}

	/** Runs the statements of the file that start with the given text. */
	static void runSchema(Connection c, String file, String start) throws Exception {
		try (Statement s = c.createStatement()) {
			for (String sql : new String(Files.readAllBytes(Paths.get(file)), "UTF-8").replaceAll("(?m)^--.*$", "").split(";"))
				if (sql.trim().length() > 0 && sql.trim().startsWith(start))
					s.execute(sql);
		}
	}

	static void drop(String... dbs) throws Exception {
		try (Connection c = DriverManager.getConnection(url("test")); Statement s = c.createStatement()) {
			for (String db : dbs)
				s.execute("DROP DATABASE IF EXISTS " + db);
		}
	}

	static void exec(String db, String... sqls) throws Exception {
		try (Connection c = DriverManager.getConnection(url(db)); Statement s = c.createStatement()) {
			for (String sql : sqls)
				s.executeUpdate(sql);
		}
	}

	/** The rows of the query, columns joined by '|', rows by ','. */
	static String rows(String db, String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Connection c = DriverManager.getConnection(url(db)); ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				if (sb.length() > 0)
					sb.append(',');
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					sb.append(i > 1 ? "|" : "").append(rs.getString(i));
			}
		}
		return sb.toString();
	}
}
