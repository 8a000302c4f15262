/*
 * Starts an in-process Derby network server on a free port, writes a staging properties file whose
 * URL points at a new database under a fresh temporary directory, and builds the schema from the
 * SQL script through that URL. The constructor's order matters: the system home is set before the
 * server starts, the URL needs the port the server reports, and update needs the URL.
 */
package com.fenvatra.extol;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.apache.derby.drda.NetworkServerControl;

/**
 * Test support: a Derby network server started in-process on a free port, holding the EI/staging
 * schema of src/main/resources/sql/ei-derby.sql, and a staging settings file pointing at it.
 */
public class EiDerby {

	public final File dir;
	public final String url;
	public final String propsFile;
	private final NetworkServerControl server;

	public EiDerby() throws Exception {
		dir = Files.createTempDirectory("ei-derby").toFile();
		System.setProperty("derby.system.home", dir.getPath());
		server = startServer();
		// create=true lets the first connection, made by update below, create the database.
		url = "jdbc:derby://localhost:" + port(server) + "/" + new File(dir, "ei").getPath() + ";create=true";
		Properties p = new Properties();
		p.setProperty("connType", "DIRECT");
		p.setProperty("dbDriver", "org.apache.derby.jdbc.ClientDriver");
		p.setProperty("className", "org.apache.derby.jdbc.ClientDriver");
		p.setProperty("dbUrl", url);
		p.setProperty("dbUser", "app");
		p.setProperty("dbPassword", "app");
		p.setProperty("defaultPath", "default");
		p.setProperty("defaultCompressType", "NONE");
		propsFile = new File(dir, "staging.properties").getPath();
		try (OutputStream out = new FileOutputStream(propsFile)) {
			p.store(out, null);
		}
		String sql = new String(Files.readAllBytes(Paths.get("src/main/resources/sql/ei-derby.sql")), "UTF-8");
		// The multiline flag blanks every line starting with --, then the text is split at each
		// semicolon, so none may sit inside a string literal or a trailing comment.
		update(sql.replaceAll("(?m)^--.*$", "").split(";"));
	}

	/** Starts a Derby network server in-process on a free port and returns it once it answers. */
	public static NetworkServerControl startServer() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		NetworkServerControl server = new NetworkServerControl(InetAddress.getByName("localhost"), port);
		server.start(null);
		// Pings until the server answers: 102 tries 100 ms apart, about ten seconds, after which
		// the last failure is rethrown.
		for (int i = 0; ; i++) {
			try {
				server.ping();
				return server;
			} catch (Exception e) {
				if (i > 100)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	public static String port(NetworkServerControl server) throws Exception {
		return server.getCurrentProperties().getProperty("derby.drda.portNumber");
	}

	/** Runs each non-blank statement. */
	public void update(String... statements) throws Exception {
		// Each statement commits on its own under default auto-commit, so a failure keeps the
		// earlier ones and skips the rest.
		try (Connection c = DriverManager.getConnection(url, "app", "app"); Statement s = c.createStatement()) {
			for (String sql : statements)
				if (sql.trim().length() > 0)
					s.executeUpdate(sql);
		}
	}

	public void stop() throws Exception {
		server.shutdown();
	}
}
