/*
 * Recomputes the lot and item ship quantities for one batch and order from its pallet-pack rows,
 * then writes them back over JDBC. updateTotals checks its arguments with validateParams, reads
 * the driver and connection settings from a properties file, sums the pallet quantities in memory,
 * and runs all the updates in one transaction. closeObject then releases each JDBC resource. main
 * invokes updateTotals by reflection with fixed arguments and prints the elapsed time.
 */
package com.fenvatra.extol;

import java.io.FileInputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ProcessingMethods {


	private static final Logger logger = Logger.getLogger(ProcessingMethods.class);

	/**
	 * The connection file must provide className, dbUrl, dbUser and dbPassword. batchId is trimmed
	 * but orhSurrogate is not, so " 1" makes Integer.parseInt throw NumberFormatException.
	 */
	public static void updateTotals(String connPropFile, String batchId,
			String orhSurrogate) throws Exception {
		logger.info("Entered updateTotals method");
		validateParams(batchId, orhSurrogate);
		batchId = batchId.trim();
		Integer orhSurrogateNum = Integer.parseInt(orhSurrogate);
		logger.debug("batchId: " + batchId);
		logger.debug("orhSurrogate: " + orhSurrogateNum);
		Connection conn = null;
		PreparedStatement queryPalletPackPstmt = null;
		PreparedStatement updateLotPstmt = null;
		PreparedStatement updateItemPstmt = null;
		ResultSet rs = null;
		Properties prop = new Properties();
		HashMap<String, Double> lotTotalsHash = new HashMap<String, Double>();
		HashMap<Integer, Double> itemTotalsHash = new HashMap<Integer, Double>();
		try {
			try (FileInputStream in = new FileInputStream(connPropFile)) {
				prop.load(in);
			}
			Class.forName(prop.getProperty("className"));
			conn = DriverManager.getConnection(prop.getProperty("dbUrl"), prop
					.getProperty("dbUser"), prop.getProperty("dbPassword"));
			String sql = "SELECT * FROM \"PPK_PalletPack\" WHERE \"TBH_BatchID\" = ? AND \"ORH_SurrogateNumber\" = ?";
			logger.debug("Sql for PPK is " + sql);
			queryPalletPackPstmt = conn.prepareStatement(sql);
			sql = "UPDATE \"LOT_LotInformation\" SET \"LotQuantity\" = ? WHERE \"TBH_BatchID\" = ? AND \"ORH_SurrogateNumber\" = ? AND \"ITM_SurrogateNumber\" = ? AND \"LOT_SurrogateNumber\" = ?";
			logger.debug("LOT sql is " + sql);
			updateLotPstmt = conn.prepareStatement(sql);

			sql = "UPDATE \"ITM_ItemDetails\" SET \"ShipQuantity\" = ? WHERE \"TBH_BatchID\" = ? AND \"ORH_SurrogateNumber\" = ? AND \"ITM_SurrogateNumber\" = ?";
			logger.debug("ITM sql is " + sql);
			updateItemPstmt = conn.prepareStatement(sql);

			queryPalletPackPstmt.setString(1, batchId);
			queryPalletPackPstmt.setInt(2, orhSurrogateNum);
			rs = queryPalletPackPstmt.executeQuery();

			// Sum quantities per item/lot pair and per item
			while (rs.next()) {
				int itmSurrogate = rs.getInt("ITM_SurrogateNumber");
				int lotSurrogate = rs.getInt("LOT_SurrogateNumber");
				double quantity = rs.getDouble("Quantity");
				// Lot totals use a composite string key "item|lot", which is split apart again for
				// the update. For example, rows (item 7, lot 1, 5.0), (7, 1, 2.5) and (7, 2, 4.0)
				// give lot totals 7|1=7.5 and 7|2=4.0 and an item total of 7=11.5.
				String key = itmSurrogate + "|" + lotSurrogate;

				double sum = quantity;
				if (lotTotalsHash.containsKey(key)) {
					sum = lotTotalsHash.get(key);
					sum += quantity;
				}

				lotTotalsHash.put(key, sum);
				logger.debug("Temp lot total sum for " + key + " is " + sum);

				sum = quantity;
				if (itemTotalsHash.containsKey(itmSurrogate)) {
					sum = itemTotalsHash.get(itmSurrogate);
					sum += quantity;
				}

				itemTotalsHash.put(itmSurrogate, sum);
				logger.debug("Temp itm total sum for " + itmSurrogate + " is "
						+ sum);
			}

			// Updates are committed together only after all succeed. An exception rolls them
			// back. Items and lots with no pallet rows keep their old quantities.
			conn.setAutoCommit(false);
			Iterator<String> it = lotTotalsHash.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String[] keys = key.split("\\|");
				updateLotPstmt.setDouble(1, lotTotalsHash.get(key));
				updateLotPstmt.setString(2, batchId);
				updateLotPstmt.setInt(3, orhSurrogateNum);
				updateLotPstmt.setInt(4, Integer.parseInt(keys[0]));
				updateLotPstmt.setInt(5, Integer.parseInt(keys[1]));
				updateLotPstmt.executeUpdate();
				logger.info("Updated lot total to " + lotTotalsHash.get(key)
						+ " for key " + key);
			}

			Iterator<Integer> iterator = itemTotalsHash.keySet().iterator();
			while (iterator.hasNext()) {
				Integer key = iterator.next();
				updateItemPstmt.setDouble(1, itemTotalsHash.get(key));
				updateItemPstmt.setString(2, batchId);
				updateItemPstmt.setInt(3, orhSurrogateNum);
				updateItemPstmt.setInt(4, key);
				updateItemPstmt.executeUpdate();
				logger.info("Updated itm total to " + itemTotalsHash.get(key)
						+ " for key " + key);
			}
			conn.commit();
		} catch (Exception ex) {
			logger.error("Error in updateTotals:", ex);
			try {
				// getAutoCommit is still true when the failure came before setAutoCommit(false),
				// at which point no update has run, so rollback is tried only once updates may be
				// pending. A rollback failure is ignored so that the original exception is the one
				// rethrown.
				if (conn != null && !conn.getAutoCommit())
					conn.rollback();
			} catch (Exception rex) {
			}
			throw ex;
		} finally {
			// The result set and statements are closed before their connection. closeObject
			// ignores null, so resources that were never opened are skipped.
			closeObject(rs);
			closeObject(updateItemPstmt);
			closeObject(updateLotPstmt);
			closeObject(queryPalletPackPstmt);
			closeObject(conn);
		}
	}

	/**
	 * Throws on the first null or blank argument.
	 */
	public static void validateParams(Object... o) throws Exception {
		// Blank strings such as "  " fail the trim check. The message quotes the offending value,
		// so a null argument gives Invalid argument: "null".
		for (int i = 0; i < o.length; i++) {
			if (o[i] == null || o[i].toString().trim().length() == 0) {
				throw new Exception("Invalid argument: \"" + o[i] + "\"");
			}
		}
	}

	public static void closeObject(Object obj) {
		// Only a ResultSet, Connection, Statement, Reader or Writer is closed; any other type, and
		// null, is ignored. Close errors are swallowed so that cleanup never throws.
		if (obj != null && obj instanceof ResultSet) {
			try {
				((ResultSet) obj).close();
			} catch (Exception ex) {
			}
		} else if (obj != null && obj instanceof Connection) {
			try {
				((Connection) obj).close();
			} catch (Exception ex) {
			}
		} else if (obj != null && obj instanceof Statement) {
			try {
				((Statement) obj).close();
			} catch (Exception ex) {
			}
		} else if (obj != null && obj instanceof Reader) {
			try {
				((Reader) obj).close();
			} catch (Exception ex) {
			}
		} else if (obj != null && obj instanceof Writer) {
			try {
				((Writer) obj).close();
			} catch (Exception ex) {
			}
		}
	}

	public static void main(String args[]) {
		try {
			PropertyConfigurator.configure("logger.properties");
			long start = System.currentTimeMillis();

			Class c = Class.forName("com.fenvatra.extol.ProcessingMethods");
			Object[] params = { "beret.properties", "3440", "1" };

			Class[] parameterTypes = new Class[params.length];
			for (int i = 0; i < params.length; i++) {
				// The lookup signature is built from the arguments' runtime classes. All three are
				// String, which matches updateTotals(String, String, String).
				parameterTypes[i] = params[i].getClass();
			}

			Method method = c.getMethod("updateTotals", parameterTypes);

			// The target is null because updateTotals is static.
			method.invoke(null, params);

			long end = System.currentTimeMillis();
			// Elapsed milliseconds are divided by 1000 to print seconds.
			System.out.println("Time: " + (((double) (end - start) / 1000)));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
