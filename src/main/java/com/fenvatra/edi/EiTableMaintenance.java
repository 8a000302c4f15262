package com.fenvatra.edi;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Batch repairs for the EDI control tables: ISA partner keys, FA-to-GS and FA-to-ST links, and
 * document contact links. Each run is limited to records processed on or after a start date.
 */
public class EiTableMaintenance {
	
	/**
	 * This single connection is shared by every maintenance method. openConnection must be called
	 * before any of them.
	 */
	private static Connection con;
	private static final Logger logger = Logger.getLogger(EiTableMaintenance.class);
	
	public static void openConnection(String url, String user, String pass) throws SQLException {
		try {
			logger.info("entered openConnection");
			logger.debug("url: " + url);
			logger.debug("user: " + user);
			// The Derby client driver is loaded explicitly. If loading or connecting fails, the
			// error is printed and thrown, so the caller runs no maintenance.
			Class.forName("org.apache.derby.jdbc.ClientDriver");
			con = DriverManager.getConnection(url, user, pass);
		} catch (ClassNotFoundException cnfe) {
			System.err.println("Could not load DB Driver: " + cnfe.getMessage());
			throw new SQLException(cnfe);
		} catch (SQLException sqle) {
			System.err.println("SQLException caught in openConnection(): " + sqle.getMessage());
			throw sqle;
		}
	}
	
	// Fixes the EI_CONTROL_ISA table records which contain 0 for PARTKEY/ISAIDKEY.
	public static void maintainISATable(String startDate) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PreparedStatement stmt2 = null;
		ResultSet rs2 = null;
		ResultSet rs3 = null;
		PreparedStatement stmt3 = null;
		PreparedStatement stmt4 = null;
		PreparedStatement stmt5 = null;
		
		logger.info("entered maintainISATable");
		
		try {			
			// Use only processed files where PARTKEY or ISAIDKEY = 0.
			stmt = con.prepareStatement("SELECT * FROM EI_CONTROL_ISA " +
										"WHERE (PARTKEY=0 OR ISAIDKEY=0) " +
										"AND PROCESSED_DATE >= ?",
										ResultSet.TYPE_SCROLL_SENSITIVE,
										ResultSet.CONCUR_READ_ONLY);			
			
			// For each record, extract the Partner and ISA ID combination and
			// check in EI_TRADE_ISAIDS to see if we have a matching record.
			stmt2 = con.prepareStatement("SELECT * FROM EI_TRADE_ISAIDS ETI " +
										 "INNER JOIN EI_TRADE_MASTER ETM " + 
										 "ON ETI.PARTKEY = ETM.PARTKEY " +
										 "WHERE ETI.PARTNER_ISAID=? AND ETI.FENVATRA_ISAID=?",
										 ResultSet.TYPE_SCROLL_SENSITIVE,
										 ResultSet.CONCUR_READ_ONLY);
			// Update the failed EI_CONTROL_ISA record with the correct PARTKEY and ISAIDKEY.
			stmt3 = con.prepareStatement("UPDATE EI_CONTROL_ISA " +
										 "SET PARTKEY=?, ISAIDKEY=? " +
										 "WHERE ISA_REC_ID=?",
										 ResultSet.TYPE_SCROLL_SENSITIVE,
										 ResultSet.CONCUR_READ_ONLY);
			
			// Get the xrefs for the ISA file so their Partner can be fixed.
			stmt4 = con.prepareStatement("SELECT ECX.* FROM EI_CONTROL_ISA ECI " +
										 "INNER JOIN EI_CONTROL_GS ECG " +
										 "ON ECI.ISA_REC_ID = ECG.ISA_REC_ID " +
										 "INNER JOIN EI_CONTROL_ST ECS " +
										 "ON ECG.GS_REC_ID = ECS.GS_REC_ID " +
										 "INNER JOIN EI_CONTROL_XREF ECX " +
										 "ON ECS.ST_REC_ID = ECX.ST_REC_ID " +
										 "WHERE ECI.ISA_REC_ID = ?");
			
			// Update the xrefs with the correct partner name.
			stmt5 = con.prepareStatement("UPDATE EI_CONTROL_XREF " +
										 "SET PARTNER = ? " +
										 "WHERE XREF_ID = ?");
			
			// Execute query
			stmt.setString(1, startDate);
			// The statement is scrollable because the row count comes from last() followed by
			// beforeFirst(). A forward-only result set would not allow that.
			rs = stmt.executeQuery();

			// Get the total number of records returned
			rs.last();
			// On an empty result set, last() leaves the cursor with row 0, so the loop body never
			// runs.
			int totalNumRows = rs.getRow();
						
			// Reset cursor position
			rs.beforeFirst();			
			
			// Loop through the records in the ResultSet
			for (int i = 0; i < totalNumRows; i++) {
				// Move cursor to next record/first record depending on i
				rs.next();				
				
				// Execute ISA ID query for each record
				stmt2.setString(1, rs.getString("PARTNER_ISAID"));
				stmt2.setString(2, rs.getString("FENVATRA_ISAID"));
				rs2 = stmt2.executeQuery();
				
				// Get the total number of records returned
				rs2.last();
				int numRows = rs2.getRow();
				
				// Reset cursor position
				rs2.beforeFirst();
												
				// Only the first joined row is used when several trade records share the ISA ID
				// pair. The others are ignored. With no match, the ISA record keeps its 0 keys and
				// is logged.
				if (numRows > 0) {
					// Use the first matching record to update the ISA record.
					rs2.next();
					// The partner is read here because it is written to every xref beneath this
					// ISA record.
					String partner = rs2.getString("PARTNER");
									
					stmt3.setInt(1, rs2.getInt("PARTKEY"));
					stmt3.setInt(2, rs2.getInt("ISAIDKEY"));
					stmt3.setInt(3, rs.getInt("ISA_REC_ID"));
					stmt3.execute();
					logger.info("Record updated: ISA_REC_ID=" + rs.getLong("ISA_REC_ID"));
					
					// Fix XREF table
					// We already have the Partner Name, so only need to change that.
					stmt4.setBigDecimal(1, new BigDecimal(rs.getLong("ISA_REC_ID")));
					rs3 = stmt4.executeQuery();
					
					// This reaches every xref under the ISA through its GS and ST records. All of
					// them get the same partner value.
					while (rs3.next()) {
						// Set Partner in XREF table
						stmt5.setString(1, partner);
						stmt5.setLong(2, rs3.getLong("XREF_ID"));
						logger.info("xref updated: " + rs3.getLong("XREF_ID"));
						stmt5.executeUpdate();
					}					
				}
				else {
					logger.error("ISA combination not found: FENVATRA_ISAID=" + rs.getString("FENVATRA_ISAID") +
							" PARTNER_ISAID=" + rs.getString("PARTNER_ISAID"));
				}
			}
			
			stmt.close();
			stmt2.close();
			stmt3.close();
			stmt4.close();
			stmt5.close();			
		} 
		catch (SQLException sqle) {
			logger.error("SQLException caught in maintainISATable(): " + sqle.getMessage(), sqle);
		}
	}
	
	/**
	 * Links GS-level FAs whose ORIG_GS_REC_ID is 0 to the GS they acknowledge. It also records in
	 * DUPLICATE whether that GS was already claimed by another FA.
	 */
	public static void reprocessFailedGsFas(String startDate) {
		// prepared statement to get GS_REC_ID from unprocessed GSFAs
		PreparedStatement queryGsRecIdPstmt = null;
		// prepared statement to check for duplicates before updating the EI_CONTROL_GS_FA record
		PreparedStatement queryDupeGsFaPstmt = null;
		// prepared statement to update the EI_CONTROL_GS_FA record
		PreparedStatement updateGsFaPstmt = null;
		// prepared statement to check for exceptions
		PreparedStatement queryFaExcptnPstmt = null;
		
		logger.info("entered reprocessFailedGsFas");
				
		try {
			int numPossibleMatches;
			int numUpdated = 0;
			boolean foundCleanMatch;
			boolean doneChecking = false;
			long start; long end;
			long temp;
			long newOrigGsRecId;
			long currentGsFaRecId;
			
			// Searches for possible matching GS records.
			queryGsRecIdPstmt = con.prepareStatement(
					"SELECT ECG.GS_REC_ID " +
					"FROM EI_CONTROL_ISA ECI " +
					"INNER JOIN EI_CONTROL_GS ECG ON ECI.ISA_REC_ID = ECG.ISA_REC_ID " +
					"WHERE DIRECTION = ? AND FENVATRA_ISAID = ? AND PARTNER_ISAID = ? AND GRP_CNTRL_NUM = ? AND FENVATRA_GSID = ? AND PARTNER_GSID = ? AND GROUP_CODE = ? ");
			
			// This query will be executed for each record that gets returned by
			// querying the above query.
			queryDupeGsFaPstmt = con.prepareStatement(
					"SELECT GS_FA_REC_ID " +
					"FROM EI_CONTROL_GS_FA " +
					"WHERE ORIG_GS_REC_ID = ?");
			
			ResultSet gsRs = null;
			ResultSet dupeGs;
			
			// FA exceptions lookup
			ResultSet faExRs = null;
			String queryFaExcptnSql = "SELECT * FROM EI_TRADE_FA_EXCEPTIONS " +
									  "WHERE DIRECTION = ? AND FA_ISAIDKEY = ? AND FA_FENVATRA_GS = ? AND FA_PARTNER_GS = ?";
			
			// duplicate flag written to the EI_CONTROL_GS_FA record
			String newDuplicateFlag = "";
			
			// Prepared statement to update EI_CONTROL_GS_FA record
			updateGsFaPstmt = con.prepareStatement("UPDATE EI_CONTROL_GS_FA " +
					 							   "SET ORIG_GS_REC_ID = ?, DUPLICATE = ? " +
					 							   "WHERE GS_FA_REC_ID = ?");
			
			// ECGF.* columns give access to the duplicate info (DUPLICATE, ORIG_GS_REC_ID)
			PreparedStatement stmt = con.prepareStatement(
					"SELECT ETM.PARTNER, ETM.NAME, ETM.PARTKEY, ETI.ISAIDKEY, " +
					"ETI.FENVATRA_ISAID, ECG.FENVATRA_GSID, ETI.PARTNER_ISAID, " +
					"ECG.PARTNER_GSID, ECI.DIRECTION, ECGF.* " +
					"FROM EI_TRADE_MASTER ETM " +
					"INNER JOIN EI_TRADE_ISAIDS ETI ON ETM.PARTKEY = ETI.PARTKEY " +
					"INNER JOIN EI_CONTROL_ISA ECI ON ECI.ISAIDKEY = ETI.ISAIDKEY " +
					"INNER JOIN EI_CONTROL_GS ECG ON ECI.ISA_REC_ID = ECG.ISA_REC_ID " +
					"INNER JOIN EI_CONTROL_GS_FA ECGF ON ECG.GS_REC_ID = ECGF.FA_GS_REC_ID " +
					"WHERE ORIG_GS_REC_ID = 0 " +
					"AND ECI.PROCESSED_DATE >= ?");
			stmt.setString(1, startDate);
			ResultSet unreconciledFasRs = stmt.executeQuery();
			
			// loop thru all unmatched FAs
			// -	check if there is a possible match (FENVATRA_ISAID, PARTNER_ISAID, GS Control#, GS Fenvatra ID, Partner ID, Group Code)
			// -	if a possible match isn't referenced by another GS_FA yet, use it
			// -		mark DUPE as "N" if it was the only possible match, else as "M"
			// -	else if all possible matches are already referenced
			// -		mark DUPE as "Y"
			// -	if there is no possible match, retry with the FA exceptions
			
			while (unreconciledFasRs.next()) {
				start = System.currentTimeMillis();
				// Per-FA state is reset here. faExRs in particular must be null so that a fresh
				// exception lookup is run for this FA.
				gsRs = null;
				faExRs = null;
				numPossibleMatches = 0;
				foundCleanMatch = false;
				doneChecking = false;
				newOrigGsRecId = temp = 0L;
				currentGsFaRecId = unreconciledFasRs.getLong("GS_FA_REC_ID");
				logger.info("checking gs_fa rec " + currentGsFaRecId);
				
				// The matching GS has the opposite direction of the FA
				// (for example, if the FA/ACK direction is O, the GS's direction must be I).
				String tmp = unreconciledFasRs.getString("DIRECTION").equalsIgnoreCase("I") ? "O" : "I";
				
				// Bind query parameters
				queryGsRecIdPstmt.setString(1, tmp);
				queryGsRecIdPstmt.setString(2, unreconciledFasRs.getString("FENVATRA_ISAID").trim());
				queryGsRecIdPstmt.setString(3, unreconciledFasRs.getString("PARTNER_ISAID").trim());
				queryGsRecIdPstmt.setInt(4, unreconciledFasRs.getInt("ORIG_GRP_CNTRL_NUM"));
				queryGsRecIdPstmt.setString(5, unreconciledFasRs.getString("FENVATRA_GSID").trim());
				queryGsRecIdPstmt.setString(6, unreconciledFasRs.getString("PARTNER_GSID").trim());
				queryGsRecIdPstmt.setString(7, unreconciledFasRs.getString("GROUP_CODE").trim());
				
				// Each pass runs the current match query. The first pass uses the FA's own IDs.
				// When a pass finds no candidates, the next exception row rebinds the parameters
				// and the loop runs again. The loop stops at the first pass with any candidate, or
				// when the exception rows run out.
				while (!doneChecking) {
					// Check for possible match (either the default query or the exceptions query).
					gsRs = queryGsRecIdPstmt.executeQuery();
					while (gsRs.next()) {
						numPossibleMatches++;
						if (!foundCleanMatch) {
							temp = gsRs.getLong(1);
							queryDupeGsFaPstmt.setLong(1, temp);
							dupeGs = queryDupeGsFaPstmt.executeQuery();
							if (!dupeGs.next()) {
								// found a possible match that isn't already a duplicate
								foundCleanMatch = true;
							}
							dupeGs.close();
						}
					}
					
					// temp stops changing once a clean candidate is seen. So it holds the first
					// unreferenced GS_REC_ID, or the last candidate checked if all are referenced.
					// Example: with candidates 10, 11 and 12 where only 10 is referenced, the
					// result is 11 with flag "M". If all three are referenced, the result is 12
					// with flag "Y".
					newOrigGsRecId = temp;
					
					if (foundCleanMatch) {
						// Found a possible match that isn't referenced by another GS_FA
						doneChecking = true;
						// "N" means exactly one candidate existed. "M" means a clean one was
						// chosen among several. numPossibleMatches counts every row returned,
						// including ones after the clean match.
						newDuplicateFlag = numPossibleMatches == 1 ? "N" : "M";
					}
					else if (!foundCleanMatch && numPossibleMatches > 0) {
						// Possible match found, but our record is a new duplicate
						doneChecking = true;
						newDuplicateFlag = "Y";
					}
					else if (numPossibleMatches == 0) {
						// Default query was unsuccessful in retrieving results, check FA exception table
						if (queryFaExcptnPstmt == null)
							queryFaExcptnPstmt = con.prepareStatement(queryFaExcptnSql);
						
						// If there are any exceptions, modify queryGsRecIdPstmt and re-execute query
						if (faExRs == null) {
							// The exception lookup uses the FA's own DIRECTION, not the flipped
							// value used for the GS search.
							queryFaExcptnPstmt.setString(1, unreconciledFasRs.getString("DIRECTION").trim());
							queryFaExcptnPstmt.setInt(2, unreconciledFasRs.getInt("ISAIDKEY"));
							queryFaExcptnPstmt.setString(3, unreconciledFasRs.getString("FENVATRA_GSID").trim());
							queryFaExcptnPstmt.setString(4, unreconciledFasRs.getString("PARTNER_GSID").trim());
							faExRs = queryFaExcptnPstmt.executeQuery();
						}

						// Exceptions were found, so modify the parameters and redo the query.
						if (faExRs.next()) {
							queryGsRecIdPstmt.setString(1, tmp);
							queryGsRecIdPstmt.setString(2, faExRs.getString("ORIG_FENVATRA_ISA"));
							queryGsRecIdPstmt.setString(3, faExRs.getString("ORIG_PARTNER_ISA"));
							queryGsRecIdPstmt.setInt(4, unreconciledFasRs.getInt("ORIG_GRP_CNTRL_NUM"));
							queryGsRecIdPstmt.setString(5, faExRs.getString("ORIG_FENVATRA_GS"));
							queryGsRecIdPstmt.setString(6, faExRs.getString("ORIG_PARTNER_GS"));
							queryGsRecIdPstmt.setString(7, unreconciledFasRs.getString("GROUP_CODE").trim());
						}
						else {
							// If we have no results, then don't redo the query.
							// Otherwise, we're in an infinite loop.
							doneChecking = true;
						}
					}
				}				
				
				end = System.currentTimeMillis();
				
				// An FA with no candidate after all exception retries is not updated. Its
				// ORIG_GS_REC_ID stays 0, so a later run with the same start date selects it
				// again.
				if (numPossibleMatches > 0) {
					updateGsFaPstmt.setLong(1, newOrigGsRecId);
					updateGsFaPstmt.setString(2, newDuplicateFlag);
					updateGsFaPstmt.setLong(3, currentGsFaRecId);
					
					logger.info("Updating GS_FA rec " + currentGsFaRecId + ". New duplicate = " + newDuplicateFlag + ", new ORIG_GS_REC_ID = " + newOrigGsRecId);
					logger.info("reconciliation took " + (end - start)/1000.0 + " sec");
					updateGsFaPstmt.executeUpdate();
					numUpdated++;
				}
			}
			
			logger.info("\nTotal records updated: " + numUpdated);
			unreconciledFasRs.close();
			stmt.close();
			
			if (gsRs != null)
				gsRs.close();

			if (faExRs != null) {
				faExRs.close();
				faExRs = null;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			try {
				if (queryGsRecIdPstmt != null)
					queryGsRecIdPstmt.close();
			}
			catch (Exception ex) {
				
			}

			try {
				if (queryDupeGsFaPstmt != null)
					queryDupeGsFaPstmt.close();
			}
			catch (Exception ex) {

			}

			try {
				if (updateGsFaPstmt != null)
					updateGsFaPstmt.close();
			}
			catch (Exception ex) {
				
			}

			try {
				if (queryFaExcptnPstmt != null)
					queryFaExcptnPstmt.close();
			}
			catch (Exception ex) {
				
			}
		}
	}

	/**
	 * Links ST-level FAs whose ST_REC_ID is 0 to the ST they acknowledge. It uses the same
	 * candidate, duplicate and exception rules as reprocessFailedGsFas.
	 */
	public static void reprocessFailedStFas(String startDate) {
		// prepared statement to get ST_REC_ID from unprocessed STFAs
		PreparedStatement queryStRecIdPstmt = null;
		// prepared statement to check for duplicates before updating the EI_CONTROL_ST_FA record
		PreparedStatement queryDupeStFaPstmt = null;
		// prepared statement to update the EI_CONTROL_ST_FA record
		PreparedStatement updateStFaPstmt = null;
		// prepared statement to check for exceptions
		PreparedStatement queryFaExcptnPstmt = null;
		
		logger.info("entered reprocessFailedStFas");
				
		try {
			int numPossibleMatches;
			int numUpdated = 0;
			boolean foundCleanMatch;
			boolean doneChecking = false;
			long start; long end;
			long temp;
			long newOrigStRecId;
			long currentStFaRecId;
			
			// Default query used to search for possible matches in EI_CONTROL_ST table. Has the following conditions:
			// FENVATRA_ISAID, PARTNER_ISAID, GS Control#, GS Fenvatra ID, Partner ID, Group Code, Msg ID, Doc Control#.
			queryStRecIdPstmt = con.prepareStatement(
					"SELECT ECS.ST_REC_ID " +
					"FROM EI_CONTROL_ISA ECI " +
					"INNER JOIN EI_CONTROL_GS ECG ON ECI.ISA_REC_ID = ECG.ISA_REC_ID " +
					"INNER JOIN EI_CONTROL_ST ECS ON ECG.GS_REC_ID = ECS.GS_REC_ID " +
					"WHERE DIRECTION = ? AND FENVATRA_ISAID = ? AND PARTNER_ISAID = ? AND GRP_CNTRL_NUM = ? " +
					"AND FENVATRA_GSID = ? AND PARTNER_GSID = ? AND GROUP_CODE = ? AND MSGID = ? AND DOC_CNTRL_NUM = ?");
			
			// This query will be executed for each record that gets returned by
			// querying the above query.
			queryDupeStFaPstmt = con.prepareStatement("SELECT ST_FA_REC_ID FROM EI_CONTROL_ST_FA WHERE ST_REC_ID = ?");
			
			ResultSet stRs = null;
			ResultSet dupeSt;
			
			// FA exceptions lookup
			ResultSet faExRs = null;
			String queryFaExcptnSql = "SELECT * FROM EI_TRADE_FA_EXCEPTIONS " +
									  "WHERE DIRECTION = ? AND FA_ISAIDKEY = ? AND FA_FENVATRA_GS = ? AND FA_PARTNER_GS = ?";
			
			// duplicate flag written to the EI_CONTROL_ST_FA record
			String newDuplicateFlag = "";
			
			// Prepared statement to update EI_CONTROL_ST_FA record
			updateStFaPstmt = con.prepareStatement("UPDATE EI_CONTROL_ST_FA " + 
					 							   "SET ST_REC_ID = ?, DUPLICATE = ? " +
					 							   "WHERE ST_FA_REC_ID = ?");
			
			// ECGF.* and ECSF.* columns give access to the FA control numbers and duplicate info
			PreparedStatement stmt = con.prepareStatement(
					"SELECT ECI.PROCESSED_DATETIME, ETM.PARTNER, ETM.NAME, ETM.PARTKEY, DIRECTION, ETI.ISAIDKEY, " +
					"ETI.PARTNER_ISAID, ETI.FENVATRA_ISAID, ECG.FENVATRA_GSID, ECG.PARTNER_GSID, ECGF.*, ECSF.* " +
					"FROM EI_TRADE_MASTER ETM " +
					"INNER JOIN EI_TRADE_ISAIDS ETI ON ETM.PARTKEY = ETI.PARTKEY " +
					"INNER JOIN EI_CONTROL_ISA ECI ON ECI.ISAIDKEY = ETI.ISAIDKEY " +
					"INNER JOIN EI_CONTROL_GS ECG ON ECI.ISA_REC_ID = ECG.ISA_REC_ID " +
					"INNER JOIN EI_CONTROL_GS_FA ECGF ON ECG.GS_REC_ID = ECGF.FA_GS_REC_ID " +
					"INNER JOIN EI_CONTROL_ST_FA ECSF ON ECGF.GS_FA_REC_ID = ECSF.GS_FA_REC_ID " +
					"WHERE ST_REC_ID = 0 " +
					"AND ECI.PROCESSED_DATE >= ?");
			stmt.setString(1, startDate);
			ResultSet unreconciledFasRs = stmt.executeQuery();
			
			// loop thru all unmatched FAs
			// -	check if there is a possible match (FENVATRA_ISAID, PARTNER_ISAID, GS Control#, GS Fenvatra ID, Partner ID, Group Code, Msg ID, Doc Control#)
			// -	if a possible match isn't referenced by another ST_FA yet, use it
			// -		mark DUPE as "N" if it was the only possible match, else as "M"
			// -	else if all possible matches are already referenced
			// -		mark DUPE as "Y"
			// -	if there is no possible match, retry with the FA exceptions
			
			while (unreconciledFasRs.next()) {
				start = System.currentTimeMillis();
				stRs = null;
				faExRs = null;
				numPossibleMatches = 0;
				foundCleanMatch = false;
				doneChecking = false;
				newOrigStRecId = temp = 0L;
				currentStFaRecId = unreconciledFasRs.getLong("ST_FA_REC_ID");
				logger.info("checking st_fa rec " + currentStFaRecId);
				
				// The matching ST has the opposite direction of the FA
				// (for example, if the FA/ACK direction is O, the ST's direction must be I).
				String tmp = unreconciledFasRs.getString("DIRECTION").equalsIgnoreCase("I") ? "O" : "I";

				// Bind query parameters
				queryStRecIdPstmt.setString(1, tmp);
				queryStRecIdPstmt.setString(2, unreconciledFasRs.getString("FENVATRA_ISAID").trim());
				queryStRecIdPstmt.setString(3, unreconciledFasRs.getString("PARTNER_ISAID").trim());
				queryStRecIdPstmt.setInt(4, unreconciledFasRs.getInt("ORIG_GRP_CNTRL_NUM"));
				queryStRecIdPstmt.setString(5, unreconciledFasRs.getString("FENVATRA_GSID").trim());
				queryStRecIdPstmt.setString(6, unreconciledFasRs.getString("PARTNER_GSID").trim());
				queryStRecIdPstmt.setString(7, unreconciledFasRs.getString("GROUP_CODE").trim());
				// Beyond the GS keys, an ST candidate must also match the message type and the
				// document control number.
				queryStRecIdPstmt.setString(8, unreconciledFasRs.getString("ST_MSG_TYPE").trim());
				queryStRecIdPstmt.setInt(9, unreconciledFasRs.getInt("ORIG_DOC_CNTRL_NUM"));
				
				while (!doneChecking) {
					// Check for possible match (either the default query or the exceptions query).
					stRs = queryStRecIdPstmt.executeQuery();
					while (stRs.next()) {
						numPossibleMatches++;
						if (!foundCleanMatch) {
							temp = stRs.getLong(1);
							queryDupeStFaPstmt.setLong(1, temp);
							dupeSt = queryDupeStFaPstmt.executeQuery();
							if (!dupeSt.next()) {
								// found a possible match that isn't already a duplicate
								foundCleanMatch = true;
							}
							dupeSt.close();
						}
					}
					
					newOrigStRecId = temp;
					
					if (foundCleanMatch) {
						// Found a possible match that isn't referenced by another ST_FA
						doneChecking = true;
						newDuplicateFlag = numPossibleMatches == 1 ? "N" : "M";
					}
					else if (!foundCleanMatch && numPossibleMatches > 0) {
						// Possible match found, but our record is a new duplicate
						doneChecking = true;
						newDuplicateFlag = "Y";
					}
					else if (numPossibleMatches == 0) {
						// Default query was unsuccessful in retrieving results, check FA exception table
						if (queryFaExcptnPstmt == null)
							queryFaExcptnPstmt = con.prepareStatement(queryFaExcptnSql);
						
						// If there are any exceptions, modify queryStRecIdPstmt and re-execute query
						if (faExRs == null) {
							queryFaExcptnPstmt.setString(1, unreconciledFasRs.getString("DIRECTION").trim());
							queryFaExcptnPstmt.setInt(2, unreconciledFasRs.getInt("ISAIDKEY"));
							queryFaExcptnPstmt.setString(3, unreconciledFasRs.getString("FENVATRA_GSID").trim());
							queryFaExcptnPstmt.setString(4, unreconciledFasRs.getString("PARTNER_GSID").trim());
							faExRs = queryFaExcptnPstmt.executeQuery();
						}

						// Exceptions were found, so modify the parameters and redo the query.
						if (faExRs.next()) {
							queryStRecIdPstmt.setString(1, tmp);
							queryStRecIdPstmt.setString(2, faExRs.getString("ORIG_FENVATRA_ISA"));
							queryStRecIdPstmt.setString(3, faExRs.getString("ORIG_PARTNER_ISA"));
							queryStRecIdPstmt.setInt(4, unreconciledFasRs.getInt("ORIG_GRP_CNTRL_NUM"));
							queryStRecIdPstmt.setString(5, faExRs.getString("ORIG_FENVATRA_GS"));
							queryStRecIdPstmt.setString(6, faExRs.getString("ORIG_PARTNER_GS"));
							queryStRecIdPstmt.setString(7, unreconciledFasRs.getString("GROUP_CODE").trim());
							queryStRecIdPstmt.setString(8, unreconciledFasRs.getString("ST_MSG_TYPE").trim());
							queryStRecIdPstmt.setInt(9, unreconciledFasRs.getInt("ORIG_DOC_CNTRL_NUM"));
						}
						else {
							// If we have no results, then don't redo the query.
							// Otherwise, we're in an infinite loop.
							doneChecking = true;
						}
					}
				}				
				
				end = System.currentTimeMillis();
				
				// As for GS FAs, an ST FA with no candidate keeps ST_REC_ID 0 and is selected
				// again on a later run.
				if (numPossibleMatches > 0) {
					updateStFaPstmt.setLong(1, newOrigStRecId);
					updateStFaPstmt.setString(2, newDuplicateFlag);
					updateStFaPstmt.setLong(3, currentStFaRecId);
					
					logger.info("Updating ST_FA rec " + currentStFaRecId + ". New duplicate = " + newDuplicateFlag + ", new ORIG_ST_REC_ID = " + newOrigStRecId);
					logger.info("reconciliation took " + (end - start)/1000.0 + " sec");
					updateStFaPstmt.executeUpdate();
					numUpdated++;
				}
			}
			
			logger.info("\nTotal records updated: " + numUpdated);
			unreconciledFasRs.close();
			stmt.close();
			
			if (stRs != null)
				stRs.close();

			if (faExRs != null) {
				faExRs.close();
				faExRs = null;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			try {
				if (queryStRecIdPstmt != null)
					queryStRecIdPstmt.close();
			}
			catch (Exception ex) {
				
			}

			try {
				if (queryDupeStFaPstmt != null)
					queryDupeStFaPstmt.close();
			}
			catch (Exception ex) {

			}

			try {
				if (updateStFaPstmt != null)
					updateStFaPstmt.close();
			}
			catch (Exception ex) {
				
			}

			try {
				if (queryFaExcptnPstmt != null)
					queryFaExcptnPstmt.close();
			}
			catch (Exception ex) {
				
			}
		}
	}
	
	// Associates a Doc Contact with all the documents for a given message ID.
	public static void associateDocContacts(String msgId, int contactKey) {
		PreparedStatement queryDocsPstmt = null;
		PreparedStatement insertDocContactPstmt = null;
		boolean isCommitted = false;
		
		logger.info("entered associateDocContacts.");
		
		try {
			// All inserts are committed together. The connection stays in manual-commit mode after
			// this method returns, for every later call on it.
			con.setAutoCommit(false);
			
			// Documents whose LOC is empty are skipped. Rows with a NULL LOC are also skipped,
			// because SQL comparisons with NULL are never true.
			queryDocsPstmt = con.prepareStatement("SELECT * FROM EI_TRADE_DOCUMENT " +
					  							  "WHERE EDISET = ? AND LOC <> ''");
			insertDocContactPstmt = con.prepareStatement("INSERT INTO EI_TRADE_DOC_CONTACTS " +
					        							 "(DOCUMENTKEY, CONTACTKEY, REPORT_DELIVERY) " +
														 "VALUES (?,?,?)");
			
			// Get the documents
			queryDocsPstmt.setString(1, msgId);
			ResultSet rs = queryDocsPstmt.executeQuery();
			while (rs.next()) {
				// Link the contact to the document
				insertDocContactPstmt.setInt(1, rs.getInt("DOCUMENTKEY"));
				insertDocContactPstmt.setInt(2, contactKey);
				insertDocContactPstmt.setString(3, "E");
				insertDocContactPstmt.executeUpdate();
			}
			
			con.commit();
			isCommitted = true;
			
			if (queryDocsPstmt != null)
				queryDocsPstmt.close();
			if (insertDocContactPstmt != null)
				insertDocContactPstmt.close();
		}
		catch (Exception ex) {
			logger.error("Error association doc contacts.", ex);
		}
		finally {
			try {
				// Any exception before the commit rolls back every insert made for this message
				// ID. Errors raised by the rollback itself are ignored.
				if (!isCommitted)
					con.rollback();
			}
			catch (Exception ex) {
				
			}
		}
	}
	
	public static void main(String[] args) {
		try {
			// Logging
			PropertyConfigurator.configure("logger.properties");
			String url = "jdbc:derby://" + args[0];
			String user = args[1];
			String pass = args[2];
			String date = args[3];

			openConnection(url, user, pass);
			// ISA repair runs first. The FA queries join EI_CONTROL_ISA to EI_TRADE_ISAIDS on
			// ISAIDKEY, so ISA rows still holding 0 would not join until they are repaired.
			maintainISATable(date);
			reprocessFailedGsFas(date);
			reprocessFailedStFas(date);
			con.close();
		}
		catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		finally {
			// close connection
			try {
				if (!con.isClosed())
					con.close();
			}
			catch (Exception ex) {
				// do nothing
			}
		}
	}
	
	// Initiates all the calls to the maintenance methods.
	public static void runMaintenance(String url, String user, String pass, String date) {
		logger.info("entered runMaintenance");
		
		try {
			// This follows the same sequence as main, but logs SQL errors instead of printing
			// them.
			openConnection(url, user, pass);
			maintainISATable(date);
			reprocessFailedGsFas(date);
			reprocessFailedStFas(date);
			con.close();
		}
		catch (SQLException sqle) {
			logger.error("Error occurred in runMaintenance.", sqle);
		}
		finally {
			try {
				if (!con.isClosed())
					con.close();
			}
			catch (Exception ex) {
				
			}
		}
	}
}
