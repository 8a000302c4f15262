/*
 * Compares invoice detail rows from a source database with records in a target cross-reference
 * table, totals the counts and amounts on both sides, builds an HTML report and emails it. Callers
 * set the filter fields and connection properties, then call connectDatasources, prepareStmts and
 * runWmsToSentInvoiceComparison in that order, and closeObjects afterward;
 * createAndSendWmsToSentReport and main both follow this sequence. During a run, each source row
 * is looked up in the target by invoice key and partner. Results go into report-section builders
 * held as fields, which assembleReportComponents then joins into one page. Rows with no match can
 * be checked against their department's partner to decide whether they count as missing or are
 * left out of the totals.
 */
package com.fenvatra.reports;

import com.fenvatra.extol.bps.FenvatraFunctions;
import com.fenvatra.util.SimpleEmailSender;

import java.io.FileInputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class InvoiceComparator {

    /**
     * Used when checkChanges is on, so rows with any CHGID are read and the lookup key includes
     * CHGID. Parameters in order are LOC, start EFFDT, end EFFDT and BILLTO; rows with INVDTP 'M'
     * or a zero ARAMT are excluded.
     */
    public static final String SRC_WITH_CHANGES_SQL
        = "SELECT * FROM ARINVD WHERE "
        + "LOC = ? AND "
        + "EFFDT >= ? AND "
        + "EFFDT <= ? AND "
        + "BILLTO = ? AND "
        + "INVDTP <> 'M' AND "
        + "ARAMT != 0";

    /**
     * Same filters and parameter order as SRC_WITH_CHANGES_SQL, but only CHGID 0 rows are read, so
     * INVMKEY alone serves as the lookup key.
     */
    public static final String SRC_WITHOUT_CHANGES_SQL
        = "SELECT * FROM ARINVD WHERE "
        + "LOC = ? AND "
        + "CHGID = 0 AND "
        + "EFFDT >= ? AND "
        + "EFFDT <= ? AND "
        + "BILLTO = ? AND "
        + "INVDTP <> 'M' AND "
        + "ARAMT <> 0";

    public static final String TRG_FIND_GENERIC_SQL
        = "SELECT * FROM EI_CONTROL_XREF WHERE (CAST(DEPOSITOR_NUM AS BIGINT)) = ? AND PARTNER = ? AND XREF_STATUS <> 'I'";
    
    /**
     * Parameters are the lookup key (INVMKEY, or INVMKEY joined with CHGID) and the partner; rows
     * with XREF_STATUS 'I' are skipped. More than one returned row is reported as a multiple
     * match.
     */
    public static final String TRG_FIND_SQL
        = "SELECT * FROM EI_CONTROL_XREF WHERE FENVATRA_NUM = ? AND PARTNER = ? AND XREF_STATUS <> 'I'";

    /**
     * Takes one INVMKEY and returns the partner set on the invoice's contract department; a null
     * or blank PARTNER means the invoice's department is not set up to send.
     */
    public static final String VERIFY_DEPT_SQL
        = "SELECT OE.PARTNER, AR.CNTDEPT FROM ARINVM AR "
        + "INNER JOIN OECNTD OE ON AR.CNTDEPT = OE.CNTDEPT AND AR.LOC = OE.LOC AND AR.CONTRACT = OE.CONTRACT "
        + "WHERE AR.INVMKEY = ?";
    
    /**
     * Modes for verifyDeptAction: 1 skips the department check, 2 runs it and lists the ignored
     * invoices, and 3 runs it but reports only their count. Any other value also runs the check
     * without listing rows, and its header cell stays null.
     */
    public static final int VERIFY_DEPTS_FALSE = 1;
    public static final int VERIFY_DEPTS_SHOW = 2;
    public static final int VERIFY_DEPTS_DONT_SHOW = 3;

    private static final Logger logger = Logger.getLogger(InvoiceComparator.class);

    /**
     * Holds the src and trg driver, URL, user and password keys, plus smtpServer and fromEmail for
     * the email; setConnProperties replaces the whole object.
     */
    private Properties connProperties = new Properties();
    private String loc;
    private String billTo;
    private String partner;
    private String startDate;
    private String endDate;
    private boolean checkChanges = false;
    private int verifyDeptAction = VERIFY_DEPTS_SHOW;
    
    private String toEmail = null;

    /**
     * JDBC objects shared by prepareStmts, the comparison run and closeObjects. trgRs and
     * verifyDeptRs are reassigned for each source row that needs them.
     */
    Connection srcConn = null;
    Connection trgConn = null;
    PreparedStatement srcPstmt = null;
    PreparedStatement trgPstmt = null;
    PreparedStatement verifyDeptPstmt = null;
    ResultSet srcRs = null;
    ResultSet trgRs = null;
    ResultSet verifyDeptRs = null;

    /**
     * Report sections filled row by row during a run and wrapped with headings in
     * assembleReportComponents; the builders are recreated at the start of each run.
     * nonEdiInvoices counts invoices skipped because their department has no partner.
     */
    private StringBuilder headerOutput = null;
    private StringBuilder missingInvoices = null;
    private StringBuilder missingInvoicesWarn = null;
    private StringBuilder nonmatchingInvoices = null;
    private StringBuilder multipleMatches = null;
    private int nonEdiInvoices = 0;

    public InvoiceComparator() {
        super();
    }

    public Properties getConnProperties() {
        return connProperties;
    }
    public void setConnProperties(Properties properties) {
        this.connProperties = properties;
    }

    public String getLoc() {
        return loc;
    }
    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getBillTo() {
        return billTo;
    }
    public void setBillTo(String billTo) {
        this.billTo = billTo;
    }

    public String getPartner() {
        return partner;
    }
    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getStartDate() {
        return startDate;
    }
    public void setStartDate(String date) {
        this.startDate = date;
    }

    public String getEndDate() {
        return endDate;
    }
    public void setEndDate(String date) {
        this.endDate = date;
    }
    
    public boolean isCheckChanges() {
        return checkChanges;
    }
    public void setCheckChanges(boolean checkChanges) {
        this.checkChanges = checkChanges;
    }

    public int getVerifyDeptAction() {
        return verifyDeptAction;
    }
    public void setVerifyDeptAction(int verifyDept) {
        this.verifyDeptAction = verifyDept;
    }

    public String getToEmail() {
        return toEmail;
    }
    public void setToEmail(String toEmail) {
        this.toEmail = toEmail;
    }

    /**
     * Loads each driver class by name, then opens both connections. The source URL is read from
     * "srcUrl." plus loc and falls back to plain "srcUrl", so setLoc must be called first if a
     * location-specific URL is wanted.
     */
    public void connectDatasources() throws ClassNotFoundException, SQLException {
        Class.forName(connProperties.getProperty("srcDriver"));
        String url = connProperties.getProperty(
            "srcUrl." + loc,
            connProperties.getProperty("srcUrl")
        );
        srcConn = DriverManager.getConnection(
            url,
            connProperties.getProperty("srcUser"),
            connProperties.getProperty("srcPassword")
        );
        logger.debug("connected to: " + url);

        Class.forName(connProperties.getProperty("trgDriver"));
        trgConn = DriverManager.getConnection(
            connProperties.getProperty("trgUrl"),
            connProperties.getProperty("trgUser"),
            connProperties.getProperty("trgPassword")
        );
        logger.debug("connected to: " + connProperties.getProperty("trgUrl"));
    }

    public void prepareStmts() throws SQLException {
        // The source query is chosen from checkChanges here, so setCheckChanges must be called
        // before this. The department statement is prepared only when a check will run, so under
        // VERIFY_DEPTS_FALSE verifyDeptPstmt stays null.
        srcPstmt = srcConn.prepareStatement(this.checkChanges ? SRC_WITH_CHANGES_SQL : SRC_WITHOUT_CHANGES_SQL);
        trgPstmt = trgConn.prepareStatement(TRG_FIND_SQL);
        if (verifyDeptAction != VERIFY_DEPTS_FALSE) {
            verifyDeptPstmt = srcConn.prepareStatement(VERIFY_DEPT_SQL);
        }
    }

    /**
     * Needs the statements from prepareStmts. Returns the assembled HTML report after emailing it.
     */
    public String runWmsToSentInvoiceComparison() throws Exception {
        headerOutput = new StringBuilder();
        missingInvoices = new StringBuilder();
        missingInvoicesWarn = new StringBuilder();
        nonmatchingInvoices = new StringBuilder();
        multipleMatches = new StringBuilder();

        headerOutput.append("<html><h1>");
        headerOutput.append("Invoice Comparison Report</h1><br><h2>").append(Calendar.getInstance().getTime()).append("</h2>");
        headerOutput.append("<table>");
        headerOutput.append("<tr><th>Location</th><td>" + loc).append("</td></tr>");
        headerOutput.append("<tr><th>StartDate</th><td>" + startDate).append("</td></tr>");
        headerOutput.append("<tr><th>EndDate</th><td>" + endDate).append("</td></tr>");
        headerOutput.append("<tr><th>BillTo</th><td>" + billTo).append("</td></tr>");
        headerOutput.append("<tr><th>Inc credits</th><td>" + checkChanges).append("</td></tr>");
        String verify = null;
        switch (verifyDeptAction) {
            case VERIFY_DEPTS_FALSE:
                verify = "Don't verify depts";
                break;
            case VERIFY_DEPTS_SHOW:
                verify = "Verify depts and show the ignored invoices";
                break;
            case VERIFY_DEPTS_DONT_SHOW:
                verify = "Verify depts but don't show the ignored invoices";
                break;
        }
        headerOutput.append("<tr><th>Verify Depts?</th><td>" + verify).append("</td></tr>");        
        headerOutput.append("</table>\n<br><br>\n");

        // The dates are bound as strings through setObject, so their text must be in a form the
        // source driver accepts for comparison with EFFDT.
        srcPstmt.setString(1, this.loc);
        srcPstmt.setObject(2, this.startDate);
        srcPstmt.setObject(3, this.endDate);
        srcPstmt.setString(4, this.billTo);

        srcRs = srcPstmt.executeQuery();

        int srcInvoices = 0;
        int trgInvoices = 0;
        BigDecimal srcTotalAmt = new BigDecimal(0);
        BigDecimal trgTotalAmt = new BigDecimal(0);
        // loop through source and find matching in target
        // and total the amounts
        while (srcRs.next()) {
            // increment decides whether this row adds to srcInvoices and srcTotalAmt. It is
            // cleared only when the department check finds a blank partner.
            boolean increment = true;
            DecimalFormat df = null;
            String input = null;
            Long invoice = srcRs.getLong("INVMKEY");
            if (checkChanges) {
                df = new DecimalFormat("00000");
                // The key joins INVMKEY with CHGID padded to five digits. INVMKEY 12345 with CHGID
                // 7 gives "12345" + "00007" = 1234500007, and that value is looked up as
                // FENVATRA_NUM. If the joined digits go past the long range, parseLong throws
                // NumberFormatException.
                input = invoice + df.format(srcRs.getInt("CHGID"));
                invoice = Long.parseLong(input);
            }

            // matches counts the target rows for this key. repeatInvSb collects them, but it is
            // reported only when there are two or more.
            int matches = 0;
            StringBuilder repeatInvSb = new StringBuilder();
            trgPstmt.setLong(1, invoice);
            trgPstmt.setString(2, this.partner);
            trgRs = trgPstmt.executeQuery();

            while (trgRs.next()) {
                increment = true;
                trgInvoices++;
                matches++;
                // Every target row adds to the sent total, so duplicates count an invoice more
                // than once. For example, a CARAMT of 50 matched twice adds 50 to the source total
                // and 100 to the sent total, giving a difference of -50.
                trgTotalAmt = trgTotalAmt.add(trgRs.getBigDecimal("TOTAL_AMOUNT"));
                repeatInvSb.append("<tr><td>").append(srcRs.getInt("INVMKEY"))
                    .append("<td>").append(trgRs.getLong("CNTRL"))
                    .append("<td>").append(trgRs.getLong("GRPCNTRL"))
                    .append("<td>").append(trgRs.getLong("DOCCNTRL"))
                    .append("<td>").append(matches)
                    .append("<td>$").append(trgRs.getBigDecimal("TOTAL_AMOUNT"))
                    .append("</tr>")
                    ;

                // compareTo ignores scale, so 10.0 and 10.00 count as equal. Each differing target
                // row produces its own line in the report.
                if (srcRs.getBigDecimal("CARAMT").compareTo(trgRs.getBigDecimal("TOTAL_AMOUNT")) != 0) {
                    logger.debug(srcRs.getInt("INVMKEY")+" does not match");
                    nonmatchingInvoices.append("<tr><td>").append(srcRs.getInt("INVMKEY"))
                        .append("<td>$").append(srcRs.getBigDecimal("CARAMT"))
                        .append("<td>$").append(trgRs.getBigDecimal("TOTAL_AMOUNT"))
                        .append("<td>").append(trgRs.getLong("CNTRL"))
                        .append("<td>").append(trgRs.getLong("GRPCNTRL"))
                        .append("<td>").append(trgRs.getLong("DOCCNTRL"))
                        .append("</tr>")
                        ;
                }
            }
            String note = "";
            // Only source rows with no target row at all go through the department check.
            if (matches == 0) {
                // check whether invoice is meant to go edi
                if (verifyDeptAction != VERIFY_DEPTS_FALSE) {
                    verifyDeptPstmt.setInt(1, srcRs.getInt("INVMKEY"));
                    verifyDeptRs = verifyDeptPstmt.executeQuery();
                    // If no department row is found, the invoice is still counted as missing, with
                    // a note saying it could not be verified.
                    if (verifyDeptRs.next()) {
                        String partner = verifyDeptRs.getString("PARTNER");
                        if (partner == null || partner.trim().length() == 0) {
                            if (verifyDeptAction == VERIFY_DEPTS_SHOW) {
                                missingInvoicesWarn.append("<tr><td>").append(srcRs.getInt("INVMKEY")).append("<td>")
                                                .append(srcRs.getDate("EFFDT")).append("<td>$")
                                                .append(srcRs.getBigDecimal("CARAMT"))
                                                .append("<td>")
                                                .append(verifyDeptRs.getString("CNTDEPT")).append("<td>")
                                                .append(" not set up to send").append("</tr>");
                            }
                            // Invoices from a department with no partner are neither listed as
                            // missing nor added to the source totals.
                            increment = false;
                            nonEdiInvoices++;
                        }
                    }
                    else {
                        note = "Failed to find dept rec, can't verify that invoice should go edi";
                        logger.warn("No dept record for invoice "+srcRs.getInt("INVMKEY"));
                    }
                }
                if (increment) {
                    logger.debug(srcRs.getInt("INVMKEY")+" is missing");
                    missingInvoices.append("<tr><td>").append(srcRs.getInt("INVMKEY")).append("<td>")
                                    .append(srcRs.getDate("EFFDT")).append("<td>$")
                                    .append(srcRs.getBigDecimal("CARAMT")).append("<td>");
                    if (note.length() > 0) {
                        missingInvoices.append(note);
                    }
                    else {
                        missingInvoices.append("&nbsp;");
                    }
                    missingInvoices.append("</td></tr>");
                }
            }
            else if (matches > 1) {
                // The separate "<br>" after each group keeps one invoice's duplicate rows visually
                // apart within the table.
                multipleMatches.append(repeatInvSb).append("<br>");
            }
            // The source side counts only rows not excluded by the department check, while the
            // target side counts every matched row.
            if (increment) {
                srcInvoices++;
                // Logs progress every 100 counted source invoices.
                if (srcInvoices % 100 == 0) {
                    logger.debug("srcInvoices: " + srcInvoices);
                }
                srcTotalAmt = srcTotalAmt.add(srcRs.getBigDecimal("CARAMT"));
            }
            // Closes this row's target result set before trgPstmt is executed again for the next
            // source row.
            FenvatraFunctions.closeObject(trgRs);
        }

        // The pattern groups thousands and shows two or three decimals; for example, 1234567.5
        // prints as "1,234,567.50".
        DecimalFormat df = new DecimalFormat("###,###,###,###.00#");
        headerOutput.append("<table border=\"1\"><tr><th colspan=\"2\">");
        headerOutput.append("V4 Total</th></tr>");
        headerOutput.append("<tr><th>Invoices</th><td>" + srcInvoices + "</td></tr>");
        headerOutput.append("<tr><th>Amount</th><td>$" + df.format(srcTotalAmt) + "</td></tr>");
        headerOutput.append("<tr><th colspan=\"2\">Sent Total</th><td>" + "</td></tr>");
        headerOutput.append("<tr><th>Invoices</th><td>" + trgInvoices + "</td></tr>");
        headerOutput.append("<tr><th>Amount</th><td>$" + df.format(trgTotalAmt) + "</td></tr>");
        headerOutput.append("<tr><td><td></tr>");
        // The difference is the source total minus the sent total, so it is negative when more was
        // sent than found in the source.
        headerOutput.append("<tfoot><th>Difference</th><td>$" + df.format(srcTotalAmt.subtract(trgTotalAmt)) + "</td></tfoot>")
            .append("</table>\n<br><br>\n");

        FenvatraFunctions.closeObject(srcRs);

        String out = assembleReportComponents();

        // The subject compares only the totals, so offsetting differences on individual invoices
        // can still produce "Matches".
        String subject = (srcTotalAmt.compareTo(trgTotalAmt) == 0)
                         ? "Invoice Comparison: Total $ Matches"
                         : "Invoice Comparison: Total $ Different";
        // The same HTML string is passed as both the text part and the HTML part.
        emailReport(subject, out, out);

        return out;
    }

    /**
     * Called from finally blocks even when setup failed partway, so some of these fields may still
     * be null when it runs. Target objects are closed before source objects, and in each case
     * result sets come before statements and statements before connections.
     */
    public void closeObjects() {
        FenvatraFunctions.closeObject(trgRs);
        FenvatraFunctions.closeObject(trgPstmt);
        FenvatraFunctions.closeObject(verifyDeptRs);
        FenvatraFunctions.closeObject(verifyDeptPstmt);
        FenvatraFunctions.closeObject(trgConn);

        FenvatraFunctions.closeObject(srcRs);
        FenvatraFunctions.closeObject(srcPstmt);
        FenvatraFunctions.closeObject(srcConn);
    }

    /**
     * Order of sections: header, non-matching, multiple matches, missing, then the count and list
     * of ignored invoices. Each non-empty section gets its heading and table header inserted at
     * the front and its closing tag appended; empty sections are left out.
     */
    protected String assembleReportComponents() {
        StringBuilder sb = new StringBuilder();
        sb.append(headerOutput.append("\n"));
        if (nonmatchingInvoices.length() > 0) {
            nonmatchingInvoices.insert(0, "<h3>The following invoices did not match between V4 and sent</h3>"
                    + "<table border=\"1\"><tr><th>INVOICE<th>V4<th>SENT<th>ISA_CTRL<th>GS_CNTRL<th>ST_CNTRL</tr>");
            sb.append(nonmatchingInvoices.append("</table><br>\n"));
        }
        if (multipleMatches.length() > 0) {
            multipleMatches.insert(0, "<h3>The following invoices had multiple matches in the sent db</h3>"
                    + "<table border=\"1\"><tr><th>INVOICE<th>ISA_CTRL<th>GS_CNTRL<th>ST_CNTRL<th>MATCH_NUM<Th>INVOICE_AMT</tr>\n");
            sb.append(multipleMatches.append("</table><br>\n"));
        }
        if (missingInvoices.length() > 0) {
            missingInvoices.insert(0, "<h3>The following invoices were in V4 but not sent</h3>"
                    + "<table border=\"1\"><tr><th>INVOICE<th>DATE<th>AMOUNT<th>NOTE</tr>\n");
            sb.append(missingInvoices.append("</table><br>\n"));
        }
        // The ignored-invoice list appears only when some invoices were ignored, and it has rows
        // only in VERIFY_DEPTS_SHOW mode.
        if (nonEdiInvoices > 0) {
            sb.append("<h4>Number of invoices in depts not set up to be sent ").append("and therefore "
                    + "ignored in this report: ").append(nonEdiInvoices).append("</h4><br>\n");
            if (missingInvoicesWarn.length() > 0) {
                missingInvoicesWarn.insert(0, "<h3>The following invoices are in depts not set up</h3>"
                    + "<table border=\"1\"><tr><th>INVOICE<th>DATE<th>AMOUNT<th>CNTDEPT<th>NOTE</tr>");
                sb.append(missingInvoicesWarn.append("</table><br>\n"));
            }
        }
        sb.append("</html>");

        return sb.toString();
    }

    /**
     * Sends the report through smtpServer from fromEmail, both read from connProperties, to the
     * address set by setToEmail.
     */
    protected void emailReport(String subject, String textContents, String htmlContents) {
        logger.debug("emailing report: " + connProperties.getProperty("smtpServer") + " "
                + toEmail + " " + connProperties.getProperty("fromEmail") + " " + subject);
        SimpleEmailSender.sendTextAndHtml(connProperties.getProperty("smtpServer"),
                toEmail,
                connProperties.getProperty("fromEmail"),
                subject,
                textContents,
                htmlContents);
    }

    /**
     * Loads the properties file, sets every field and runs the full sequence. Any Throwable,
     * including an unboxing NullPointerException from a null checkChanges or verifyDeptAction, is
     * logged rather than rethrown, and closeObjects runs in every case.
     */
    public static void createAndSendWmsToSentReport(String connPropFile,
                                                    String loc,
                                                    String billTo,
                                                    String partner,
                                                    String startDate,
                                                    String endDate,
                                                    Boolean checkChanges,
                                                    Long verifyDeptAction,
                                                    String toEmail) throws Exception {
        InvoiceComparator inv = new InvoiceComparator();

        try {
            Properties p = new Properties();
            FileInputStream fis = new FileInputStream(connPropFile);
            p.load(fis);
            fis.close();
            inv.setConnProperties(p);
            inv.setLoc(loc);
            inv.setBillTo(billTo);
            inv.setPartner(partner);
            inv.setStartDate(startDate);
            inv.setEndDate(endDate);
            inv.setCheckChanges(checkChanges);
            inv.setVerifyDeptAction(verifyDeptAction.intValue());
            inv.setToEmail(toEmail);

            inv.connectDatasources();
            inv.prepareStmts();
            inv.runWmsToSentInvoiceComparison();
        }
        catch (Throwable t) {
            logger.error("Error:", t);
        }
        finally {
            inv.closeObjects();
        }
    }

    /**
     * Option 1 in args[0] runs the comparison, taking the properties file, loc, billTo, partner,
     * start date, end date, checkChanges, verify mode and recipient from args[1] through args[9].
     * Elapsed seconds are printed at the end.
     */
    public static void main(String[] args) {
        PropertyConfigurator.configure("logger.properties");
        long start = System.currentTimeMillis();
        // Parsed outside the try, so a missing or non-numeric first argument ends main with an
        // exception before the time is printed.
        int option = Integer.parseInt(args[0]);
        try {
            switch (option) {
                case 1: {
                            InvoiceComparator inv = new InvoiceComparator();
                            try {
                                Properties p = new Properties();
                                try (FileInputStream fis = new FileInputStream(args[1])) {
                                    p.load(fis);
                                }
                                inv.setConnProperties(p);
                                inv.setLoc(args[2]);
                                inv.setBillTo(args[3]);
                                inv.setPartner(args[4]);
                                inv.setStartDate(args[5]);
                                inv.setEndDate(args[6]);
                                // parseBoolean gives true only for "true" in any letter case;
                                // anything else turns credits off.
                                inv.setCheckChanges(Boolean.parseBoolean(args[7]));
                                inv.setVerifyDeptAction(Integer.parseInt(args[8]));
                                inv.setToEmail(args[9]);
            
                                inv.connectDatasources();
                                inv.prepareStmts();
                                inv.runWmsToSentInvoiceComparison();
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            finally {
                                inv.closeObjects();
                            }
                        }
                        break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        long end = System.currentTimeMillis();
        System.out.println("Time: " + (end-start)/1000.0);
    }
}
