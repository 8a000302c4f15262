package com.fenvatra.util;

import java.sql.Connection;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Loads a pair of TFM header (INVH) and detail (INVD) files, runs comparisons and mails the
 * result. Every outcome, including failure, ends in an e-mail attempt.
 */
public class TFMReconciliationReport {

	private static final Logger logger = Logger.getLogger(TFMReconciliationReport.class);
	private Properties properties = null;

	/**
	 * Key prefixes that let both DBConnection instances read their settings from the one
	 * Properties object.
	 */
	private static String LOAD_DB_PREFIX = "loadDatabase.";

	private static String USQL_DB_PREFIX = "usqlDatabase.";

	/**
	 * Must be called before runReport. The same object is passed to SimpleEmailSender, so it must
	 * also hold the mail.smtp.* keys.
	 */
	public void setProperties(Properties props) {
		properties = props;
	}

	/**
	 * Loads the TFM data files into the load database, compares them and e-mails a reconciliation report.
	 * 
	 * @param invhFileName
	 *            - the invh file being processed.
	 * @param invdFileName
	 *            - the invd file being processed.
	 * @param path
	 *            - the path to the directory of the TFM file.
	 */
	public void runReport(String invhFileName,
						  String invdFileName,
						  String path,
						  String startDate,
						  String endDate,
						  String emailServer,
						  String emailTo,
						  String emailFrom,
						  String emailFailed)
	{

		Connection loadCon = null;
		Connection usqlCon = null;

		try {
			// Create a connection to the load database (where the TFM file is
			// loaded) and to the USQL database.
			DBConnection loadDBConnection = new DBConnection();
			loadDBConnection.setPropertyPrefix(LOAD_DB_PREFIX);
			loadDBConnection.parseProperties(properties);
			loadCon = loadDBConnection.connect();

			DBConnection usqlDBconnection = new DBConnection();
			usqlDBconnection.setPropertyPrefix(USQL_DB_PREFIX);
			usqlDBconnection.parseProperties(properties);
			usqlCon = usqlDBconnection.connect();

			// Both connections are registered with the static helpers before any load or compare.
			// They are closed in the finally block below.
			LoadDatabase.setDBConnection(loadCon);
			DatabaseCompare.setDBCon(loadCon);
			DatabaseCompare.setUSQLCon(usqlCon);

			//Load the data into the tables
			int keys[] = LoadDatabase.loadFromTFMDataFiles(invhFileName, invdFileName, path);
			// A -1 in either slot marks a failed load. keys[0] goes with the header file and
			// keys[1] with the detail file.
			if (keys[0] != -1 && keys[1] != -1) {
				// Compare totals
				double sums[] = DatabaseCompare.CompareHeaderDetailTotals(keys[0], keys[1]);

				String reportMessage = "";
				if (sums[0] != sums[1]) {
					reportMessage = "TFM Header and Detail file totals DO NOT match.\n";
					reportMessage = reportMessage + "INVH Total: " + sums[0] + "\n";
					reportMessage = reportMessage + "INVD Total: " + sums[1] + "\n";
					reportMessage = reportMessage + "Non-matching invoices:\n";
					reportMessage = reportMessage + DatabaseCompare.CompareHDInvoiceTotals(keys[0], keys[1]);
				}
				else {
					reportMessage = "TFM Header and Detail file totals match.\n";
					reportMessage = reportMessage + "Total: " + sums[0] + "\n";
				}
				
				//check for matching header vs. detail entries for the given date range
				String hdit = DatabaseCompare.CompareHDInvoiceTotals(startDate, endDate);
				// An empty string means no mismatches. A null return would throw here and be
				// reported through the outer catch.
				if (!hdit.equalsIgnoreCase("")) {
					reportMessage = reportMessage + "\nTFM Header and Detail non-matching invoices for date range: " + startDate + " - " + endDate + ":\n";
					reportMessage = reportMessage + hdit;
				}

				//check for conflicting amounts between V4 MySQL and Header file for the given date range
				String camd = DatabaseCompare.checkForConflictingAmtMysqlDonald(startDate, endDate);
				if (!camd.equalsIgnoreCase("")) {
					reportMessage = reportMessage + "\nTFM conflicting amounts in V4 vs. Header file for date range: " + startDate + " - " + endDate + ":\n";
					reportMessage = reportMessage + camd;
				}
				
				//check for invalid entries in the Detail file
				String zeroUPC = DatabaseCompare.checkForInvalidInvoices(keys[1]);
				// Appended unconditionally, so an empty result adds nothing.
				reportMessage = reportMessage + zeroUPC;
				
				//append the V4 weekly total for the date range
				String v4Total = DatabaseCompare.calculateTFMWeeklyTotal(startDate, endDate); 
				reportMessage = reportMessage + "\n\nV4 Total Amount";
				reportMessage = reportMessage + "\n_________________\n";
				reportMessage = reportMessage + v4Total;
				
				String caseTotals = DatabaseCompare.calculateTFMCaseTotals(keys[1]); 
				reportMessage = reportMessage + "\n\nCase Totals";
				reportMessage = reportMessage + "\n_____________\n";
				reportMessage = reportMessage + caseTotals;		
				
			    logger.debug(reportMessage);
			    
			    // A mail failure here is caught locally so the report still reaches the log, and
			    // the outer catch does not send a second, failure mail.
			    try {
					SimpleEmailSender.sendAuthenticated(emailTo, emailFrom, "TFM Reconciliation Report " + 
							startDate + " - " + endDate, reportMessage, properties, null, false);
			    }
				catch (Exception e) {
					logger.error("TFMReconcilationReport was unable to e-mail report. Report will be written to log file.", e);
				    logger.error(reportMessage);
				}
			}
			else {
				// If this mail throws, the outer catch tries another failure mail that carries the
				// exception message.
				SimpleEmailSender.sendAuthenticated(emailTo, emailFrom, "TFM Reconciliation Report FAILED " + 
						startDate + " - " + endDate, 
						"TFM Reconciliation Report failed. Could not load data files.", 
						properties, null, false);
			}
		}
		catch (Exception e) {
			// Any exception above, including connection failures, triggers a failure mail carrying
			// its message. A mail error at this point is only logged.
			logger.error("TFM Reconciliation Report failed.", e);
			try {
				SimpleEmailSender.sendAuthenticated(emailTo, emailFrom, "TFM Reconciliation Report FAILED " + 
						startDate + " - " + endDate, 
						"TFM Reconciliation Report failed. Reason: " + e.getMessage(), 
						properties, null, false);
			} catch (Exception e1) {
				logger.error("Error Sending e-mail.", e1);
			}
		}
		finally {
			// Each close is guarded on its own so a failure closing one connection does not skip
			// the other.
			if (loadCon != null) try { loadCon.close(); } catch (Exception e) {}
			if (usqlCon != null) try { usqlCon.close(); } catch (Exception e) {}
		}
	}

	public static void main(String args[]) {

		// Prints start and end times only; no report is run from here.
		System.out.println("Start:" + (new Date()).toString());
		
		System.out.println("End:" + (new Date()).toString());
	}

}
