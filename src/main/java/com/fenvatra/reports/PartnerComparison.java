/*
 * Gathers distinct partner values from four tables over three database connections into one
 * ValuesTable, using the labels ETM, V4, EBI ENDPOINT and V1_XREF, and renders it as HTML for
 * email. connect must run before runComparison. runComparison closes all three connections, so
 * each instance supports one comparison. runComparisonReport joins these steps and reads the same
 * properties file again for the mail settings.
 */
package com.fenvatra.reports;

import com.fenvatra.extol.bps.FenvatraFunctions;
import com.fenvatra.reports.data.ValuesTable;
import com.fenvatra.util.DBConnection;
import com.fenvatra.util.SimpleEmailSender;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class PartnerComparison {

    public static final String SELECT_V4_PARTNER_SQL = "SELECT DISTINCT(PARTNER) FROM EITRDP ORDER BY PARTNER";

    public static final String SELECT_V1_PARTNER_SQL
        = "SELECT DISTINCT(FENVATRA_VALUE) FROM EI_TRADE_CROSS_REF WHERE QUALIFIER = 'V1PARTNER' ORDER BY FENVATRA_VALUE";

    public static final String SELECT_ETM_PARTNER_SQL = "SELECT DISTINCT(PARTNER) FROM EI_TRADE_MASTER ORDER BY PARTNER";

    public static final String SELECT_EBI_PARTNER_SQL
        = "SELECT DISTINCT(\"attributeValue1\") FROM EBI.\"ApplicationEndpoints\" ORDER BY \"attributeValue1\"";

    public static final String EMAIL_SUBJECT = "Partner Comparison Report";

    private static final Logger logger = Logger.getLogger(PartnerComparison.class);

    private Connection v4Conn;
    private Connection dbConn;
    private Connection ebiConn;

    /**
     * One DBConnection object is reused: before each connect, both prefixes are reset and the file
     * is reloaded. The first pair is built from v4Loc with "v4." as the default.
     */
    public void connect(String propertiesFile, String v4Loc) throws Exception {
        DBConnection db = new DBConnection();
        db.setPropertyPrefix(v4Loc+".");
        db.setDefaultPropertyPrefix("v4.");
        db.load(propertiesFile);
        v4Conn = db.connect();

        db.setPropertyPrefix("");
        db.setDefaultPropertyPrefix("db.");
        db.load(propertiesFile);
        dbConn = db.connect();

        db.setPropertyPrefix("ebi.");
        db.setDefaultPropertyPrefix("");
        db.load(propertiesFile);
        ebiConn = db.connect();
    }

    public String runComparison() throws Exception {
        Statement dbStmt = null;
        Statement v4Stmt = null;
        Statement ebiStmt = null;
        ResultSet rs = null;

        ValuesTable vt = new ValuesTable();

        try {
            dbStmt = dbConn.createStatement();
            v4Stmt = v4Conn.createStatement();
            ebiStmt = ebiConn.createStatement();
            // collect the partners defined in the trade master table
            rs = dbStmt.executeQuery(SELECT_ETM_PARTNER_SQL);
            while (rs.next()) {
                // Values are trimmed so padded and unpadded entries compare equal; a null value in
                // the column would throw NullPointerException here.
                vt.addValue("ETM", rs.getString(1).trim());
            }
            rs.close();

            // collect the partners defined in v4
            rs = v4Stmt.executeQuery(SELECT_V4_PARTNER_SQL);
            while (rs.next()) {
                vt.addValue("V4", rs.getString(1).trim());
            }
            rs.close();

            // collect the partners defined in ebi
            rs = ebiStmt.executeQuery(SELECT_EBI_PARTNER_SQL);
            while (rs.next()) {
                vt.addValue("EBI ENDPOINT", rs.getString(1).trim());
            }
            rs.close();

            // collect the partners in the V1PARTNER cross ref qualifier
            rs = dbStmt.executeQuery(SELECT_V1_PARTNER_SQL);
            while (rs.next()) {
                vt.addValue("V1_XREF", rs.getString(1).trim());
            }
            rs.close();
        }
        finally {
            FenvatraFunctions.closeObject(dbStmt);
            FenvatraFunctions.closeObject(v4Stmt);
            FenvatraFunctions.closeObject(ebiStmt);
            // The connections are closed along with the statements, so another runComparison on
            // this instance needs a fresh connect.
            FenvatraFunctions.closeObject(v4Conn);
            FenvatraFunctions.closeObject(dbConn);
            FenvatraFunctions.closeObject(ebiConn);
        }

        return vt.toHtml();
    }

    public static void runComparisonReport(String propertiesFile, String v4Loc, String toEmail) throws Exception {
        try {
            PartnerComparison pc = new PartnerComparison();
            pc.connect(propertiesFile, v4Loc);
            String results = pc.runComparison();

            Properties p = new Properties();
            // The file is read again here only for smtpServer and fromEmail.
            FileInputStream fis = new FileInputStream(propertiesFile);
            p.load(fis);
            fis.close();
            logger.debug("emailing report: " + p.getProperty("smtpServer") + " "
                    + toEmail + " " + p.getProperty("fromEmail") + " " + EMAIL_SUBJECT);
            SimpleEmailSender.sendTextAndHtml(p.getProperty("smtpServer"),
                toEmail,
                p.getProperty("fromEmail"),
                PartnerComparison.EMAIL_SUBJECT,
                results,
                results);
        }
        catch (Exception ex) {
            // The exception is logged and rethrown, so callers still see the failure.
            logger.error(ex);
            throw ex;
        }
    }

    /**
     * Arguments are the properties file, v4Loc and recipient address. Failures are logged inside
     * runComparisonReport and then dropped here.
     */
    public static void main(String[] args) {
        PropertyConfigurator.configure("logger.properties");

        try {
            runComparisonReport(args[0], args[1], args[2]);
        }
        catch (Exception e) {
            ;
        }
    }
}
