/*
 * Stand-in for Transoft's U/SQL JDBC driver (jdbc.transoft.Driver), which reaches the legacy V4
 * system's tables. Neither the driver nor the V4 server can be had, so this driver accepts the
 * jdbc:transoft://host:port/NAME.udd URLs and hands each connection on to a served database: the
 * system property transoft.url holds a JDBC URL in which {db} stands for the lower-case .udd name
 * (ATL.udd gives atl). The V4 tables are in stubs/v4-schema.sql. The caller's V4 user and password
 * are not handed on; the target URL carries its own.
 */
package jdbc.transoft;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver {

	public static final String URL_PROPERTY = "transoft.url";
	public static final String DEFAULT_URL = "jdbc:mysql://127.0.0.1:3306/v4_{db}?user=root&useSSL=false";

	static {
		try {
			DriverManager.registerDriver(new Driver());
		}
		catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (name.toLowerCase().endsWith(".udd")) {
			name = name.substring(0, name.length() - 4);
		}
		String target = System.getProperty(URL_PROPERTY, DEFAULT_URL).replace("{db}", name.toLowerCase());
		return DriverManager.getConnection(target);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:transoft:");
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
