/*
 * Builds plain-text reconciliation reports from two JDBC connections kept in static fields: dbCon
 * for the TFM_INVH_Data, TFM_INVD_Data and DataLoadHeader tables, and usqlCon for ARINVD.
 * createTFMReportSummary opens both connections from a properties file and collects header and
 * detail batch IDs for a load-date range through GetBatchIDs. It feeds those IDs into
 * CompareHeaderDetailTotals and calculateTFMCaseTotals, adds the ARINVD CARAMT sum from
 * calculateTFMWeeklyTotal, and then closes both connections. Every other method reads the static
 * connections, so it works only after they are set and before they are closed. Most methods catch
 * database errors, log or print them, and return partial, empty or null results.
 */
package com.fenvatra.util;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class TFMReport {
    private static Logger logger = Logger.getLogger(TFMReport.class);
    /**
     * Shared by every query against the TFM_ and DataLoadHeader tables. It is set and later closed
     * by createTFMReportSummary.
     */
    public static Connection dbCon = null;
    /**
     * Used only for the ARINVD queries in checkForConflictingAmtMysqlDonald and
     * calculateTFMWeeklyTotal.
     */
    public static Connection usqlCon = null;

    /**
     * Each header row whose RCV_EFFECTIVE_DATE falls in the inclusive range is checked against the
     * SUM of RD_EXT_COST over detail rows with the same INVOICE_NO and CHANGE_ID. The pair is
     * listed when the two differ. For example, TL_CHARGE 10.0 with details 4.0 and 6.0 sums to
     * 10.0 and is not listed. A header with no detail rows gets a NULL SUM, which getDouble reads
     * as 0, so it is listed.
     */
    public static String CompareHDInvoiceTotals(String startDate, String endDate) throws Exception {
        PreparedStatement invhTotal = null;
        PreparedStatement invdTotal = null;

        // The title and column header are returned even when a query fails, so an empty report and
        // a failed one look alike apart from the log.
        String nonmatching = "-----------------Non Matching Invoice Summary--------------------\n";
        nonmatching += "INVOICE_NO \t CHANGE_ID\n";

        try {
            invhTotal = dbCon.prepareStatement("SELECT TL_CHARGE, INVOICE_NO, CHANGE_ID FROM TFM_INVH_Data WHERE RCV_EFFECTIVE_DATE >= ? AND RCV_EFFECTIVE_DATE <= ?");
            invdTotal = dbCon.prepareStatement("SELECT SUM(RD_EXT_COST) FROM TFM_INVD_Data WHERE INVOICE_NO=? AND CHANGE_ID=?");

            // Dates are bound as strings, so the range works only if their format compares
            // correctly against the stored column.
            invhTotal.setString(1, startDate);
            invhTotal.setString(2, endDate);
            ResultSet invh = invhTotal.executeQuery();

            ResultSet invd = null;

            double invhSum = 0;
            double invdSum = 0;

            // The single detail statement is rebound for every header row instead of being
            // prepared per invoice.
            while(invh.next()) {
                invhSum = invh.getDouble(1);
                invdTotal.setString(1, invh.getString(2));
                invdTotal.setString(2, invh.getString(3));
                // Resetting here keeps a missing result row from reusing the previous invoice's
                // sum.
                invdSum = 0;
                invd = invdTotal.executeQuery();
                if (invd.next())            // Should only return one row
                    invdSum = invd.getDouble(1);

                // The comparison is on exact double values, so any difference at all lists the
                // invoice.
                if (invdSum != invhSum)
                    nonmatching += invh.getString(2) + " " + invh.getString(3) + "\n";
            } // end while()
        } // end try
        catch (Exception ex) {
            // Pairs found before the failure stay in the returned text.
            logger.error("Error occurred in DatabaseCompare.CompareHDInvoiceTotals", ex);
        } finally  {
            // Each close has its own try, so a null or failing first statement does not stop the
            // second from closing.
            try {
                invhTotal.close();
            } catch (Exception ex) { }
            try {
                invdTotal.close();
            } catch (Exception ex) { }
        }
        logger.debug(nonmatching);
        return nonmatching;
    }       // End CompareHDInvoiceTotals()

    /**
     * Every ARINVD row for LOC 077 and BILLTO TFM, with INVDTP other than M and EFFDT in range, is
     * looked up in TFM_INVH_Data by its first two columns. Rows with no header match, or whose
     * amount conflicts, are listed with eight selected columns.
     */
    public static String checkForConflictingAmtMysqlDonald(String startDate, String endDate){
        PreparedStatement mysqlPstmt = null;
        PreparedStatement usqlPstmt = null;

        String nonmatching = "-----------------Conflicting Amount Summary--------------------\n";
        try{
            mysqlPstmt = dbCon.prepareStatement("SELECT * FROM TFM_INVH_Data where INVOICE_NO = ? AND CHANGE_ID = ?");
            usqlPstmt = usqlCon.prepareStatement("SELECT * FROM ARINVD WHERE LOC = ? AND EFFDT >= ? AND EFFDT <= ? AND BILLTO = ? AND INVDTP <> ?");
            usqlPstmt.setString(1, "077");
            usqlPstmt.setString(2, startDate);
            usqlPstmt.setString(3, endDate);
            usqlPstmt.setString(4, "TFM");
            usqlPstmt.setString(5, "M");
            ResultSet usqlRs = usqlPstmt.executeQuery();
            // Column names come from the statement's metadata, so the eight printed columns appear
            // in result-set order, not in the order they are tested.
            ResultSetMetaData uRsmd = usqlPstmt.getMetaData();
            String columns = "";
            for(int i = 1; i <= uRsmd.getColumnCount(); i++){
                if(uRsmd.getColumnName(i).equals("INVMKEY") ||
                        uRsmd.getColumnName(i).equals("CHGID") ||
                        uRsmd.getColumnName(i).equals("ARAMT") ||
                        uRsmd.getColumnName(i).equals("CARAMT") ||
                        uRsmd.getColumnName(i).equals("DISCAMT") ||
                        uRsmd.getColumnName(i).equals("CDISCAMT") ||
                        uRsmd.getColumnName(i).equals("EFFDT") ||
                        uRsmd.getColumnName(i).equals("ARCHECK")){
                    columns += uRsmd.getColumnName(i) + "\t";
                }
            }
            columns += "\n";
            nonmatching += columns;
            int counter = 1;
            while(usqlRs.next()) {
                // Progress goes to standard output: a dot every 100 rows, plus a line break every
                // 5000. At counter 5000 both are printed.
                if (counter % 100 == 0 )  {

                    System.out.print(".");
                    
                    
                
                }
                
                if (counter % 5000 == 0) System.out.print("\n");
                
                
                // This relies on SELECT * returning the invoice and change keys as ARINVD's first
                // two columns, read as ints.
                mysqlPstmt.setInt(1, usqlRs.getInt(1));
                mysqlPstmt.setInt(2, usqlRs.getInt(2));
                ResultSet dRs = mysqlPstmt.executeQuery();
                if(dRs.next()){
                        // A row is flagged when column 3 is "D" or column 5's text is not "0", and
                        // column 5 as a double also differs from the header's 19th column. For
                        // example, column 3 "C" with column 5 "0" is never flagged. Column 5
                        // "12.50" against 12.5 is equal and is not flagged.
                        if ((usqlRs.getString(3).equals("D") || !usqlRs.getString(5).equals("0"))
                                && usqlRs.getDouble(5) != dRs.getDouble(19)){
                            StringBuilder sb = new StringBuilder();
                            for(int i = 1; i <= uRsmd.getColumnCount(); i++){
                                if(uRsmd.getColumnName(i).equals("INVMKEY") ||
                                        uRsmd.getColumnName(i).equals("CHGID") ||
                                        uRsmd.getColumnName(i).equals("ARAMT") ||
                                        uRsmd.getColumnName(i).equals("CARAMT") ||
                                        uRsmd.getColumnName(i).equals("DISCAMT") ||
                                        uRsmd.getColumnName(i).equals("CDISCAMT") ||
                                        uRsmd.getColumnName(i).equals("EFFDT") ||
                                        uRsmd.getColumnName(i).equals("ARCHECK")){
                                    sb.append(usqlRs.getString(i)).append("\t");
                                }
                            }
                            nonmatching += sb.toString();
                            nonmatching += "\n";
                        }
                }else{
                    // An ARINVD row with no matching header is always listed, whatever its amounts
                    // are.
                    StringBuilder sb = new StringBuilder();
                    for(int i = 1; i <= uRsmd.getColumnCount(); i++){
                        if(uRsmd.getColumnName(i).equals("INVMKEY") ||
                                uRsmd.getColumnName(i).equals("CHGID") ||
                                uRsmd.getColumnName(i).equals("ARAMT") ||
                                uRsmd.getColumnName(i).equals("CARAMT") ||
                                uRsmd.getColumnName(i).equals("DISCAMT") ||
                                uRsmd.getColumnName(i).equals("CDISCAMT") ||
                                uRsmd.getColumnName(i).equals("EFFDT") ||
                                uRsmd.getColumnName(i).equals("ARCHECK")){
                            sb.append(usqlRs.getString(i)).append("\t");
                        }
                    }
                    nonmatching += sb.toString();
                    nonmatching += "\n";

                }
                // Each lookup result is closed before the next row rebinds the statement.
                dRs.close();
                counter ++;
            }
            usqlRs.close();

        }catch(Exception ex){
            ex.printStackTrace();
            logger.error("Error occurred in DatabaseCompare.checkForConflictingAmtMysqlDonald", ex);
        }finally{
            try{usqlPstmt.close();}catch(Exception ex){}
            try{mysqlPstmt.close();}catch(Exception ex){}
        }
        logger.debug(nonmatching);
        return nonmatching;
    }   // end checkForConflictingAmtMysqlDonald()

    /**
     * Header TL_CHARGE is totalled over the header batches, and detail RD_EXT_COST over the detail
     * batches, each list independently. The result is {headerTotal, detailTotal}, or null after
     * any exception.
     */
    public static double[] CompareHeaderDetailTotals(ArrayList<Integer> arrayHeaderKeys, ArrayList<Integer> arrayDetailKeys){
        // only checks the batches included in the lists provided
        PreparedStatement invhTotal = null;
        PreparedStatement invdTotal = null;

        try{
            invhTotal = dbCon.prepareStatement("SELECT SUM(TL_CHARGE) FROM TFM_INVH_Data WHERE DLH_BatchID = ? ");
            invdTotal = dbCon.prepareStatement("SELECT SUM(RD_EXT_COST) FROM TFM_INVD_Data WHERE DLH_BatchID = ? ");

            ResultSet invh = null;
            ResultSet invd = null;

            BigDecimal headerSum;
            BigDecimal detailSum;
            // BigDecimal accumulates without rounding, and the totals are converted to double only
            // when returned.
            BigDecimal headerTotal = new BigDecimal(0);
            BigDecimal detailTotal = new BigDecimal(0);
            
            for(int x : arrayHeaderKeys){
                invhTotal.setInt(1, x);
                invh = invhTotal.executeQuery();
                if(invh.next()){
                    headerSum = invh.getBigDecimal(1);
                    // A batch with no rows gives a NULL SUM and adds nothing. For example, batches
                    // with sums 100.25 and NULL total 100.25.
                    if(headerSum != null){
                        headerTotal = headerTotal.add(headerSum);
                    }
                }
            }
            
            for(int x : arrayDetailKeys){
                invdTotal.setInt(1, x);
                invd = invdTotal.executeQuery();
                if(invd.next()){
                    detailSum = invd.getBigDecimal(1);
                    if(detailSum != null){
                        detailTotal = detailTotal.add(detailSum);
                    }
                }
            }

            // Empty key lists give {0.0, 0.0}.
            double [] r = {headerTotal.doubleValue(), detailTotal.doubleValue()};
            return r;

        }
        catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
        finally{
            try{invhTotal.close();}catch(Exception ex){}
            try{invdTotal.close();}catch(Exception ex){}
        }
    }

    /**
     * The SUM(CARAMT) text is returned as the driver formats it. The result is null on
     * SQLException, or when no rows match, because the SUM is then NULL.
     */
    public static String calculateTFMWeeklyTotal(String startDate, String endDate) {

        PreparedStatement statement = null;
        ResultSet rs = null;
        String retVal = null;
        try {
            // The filters are the same ones checkForConflictingAmtMysqlDonald binds as parameters,
            // written here as literals.
            String totalQuery = "SELECT SUM(CARAMT) FROM ARINVD WHERE LOC = '077' AND EFFDT >= ? AND EFFDT <= ? AND BILLTO = 'TFM' AND INVDTP <> 'M' ";
            statement = usqlCon.prepareStatement(totalQuery);
            statement.setString(1,startDate);
            statement.setString(2,endDate);
            rs = statement.executeQuery();
            if(rs.next()) {
                retVal = rs.getString(1);
            } // end if()
        }
        catch (SQLException e){
            logger.error("Error in calculating weekly total", e);
        } // end catch()
        finally  {
            if(rs != null) {
                try {
                   rs.close();
                        } catch(SQLException e) { e.printStackTrace();}
                    } // end if()
            if(statement != null) {
                try {
                    statement.close();
                        } catch(SQLException e) { e.printStackTrace();}
                    } // end if()
        } // end finally
        logger.debug(retVal);
        return retVal;
    } // end calculateTFMWeeklyTotal()

    /**
     * Each detail batch runs three sums over CASES: positive rows, negative rows and all rows. Per
     * batch, shipped plus credited equals the total because zero rows add to neither side. For
     * example, CASES 5, -2 and 0 give shipped 5, credited -2 and total 3. Credits stay negative.
     */
    public static String calculateTFMCaseTotals(ArrayList<Integer> arrayDetailKeys) {
        ResultSet rsShipped = null;
        ResultSet rsCredited = null;
        ResultSet rsTotal = null;
        PreparedStatement stmtShipped = null;
        PreparedStatement stmtCredited = null;
        PreparedStatement stmtTotal = null;
        String retVal = "";

        // A batch without positive rows returns NULL here, which the null check below treats as
        // nothing to add.
        String queryShipped = "select sum(CASES) from TFM_INVD_Data AS INVD where INVD.DLH_BatchID = ? and INVD.CASES > 0";
        String queryCredited = "select sum(CASES) from TFM_INVD_Data AS INVD where INVD.DLH_BatchID = ? and INVD.CASES < 0";
        String queryTotal = "select sum(CASES) from TFM_INVD_Data AS INVD where INVD.DLH_BatchID = ?";

        try {
            stmtShipped = dbCon.prepareStatement(queryShipped);
            stmtCredited = dbCon.prepareStatement(queryCredited);
            stmtTotal = dbCon.prepareStatement(queryTotal);

            BigDecimal shippedTotal = new BigDecimal(0);
            BigDecimal creditedTotal = new BigDecimal(0);
            BigDecimal totalTotal = new BigDecimal(0);

            for(int x : arrayDetailKeys){
                stmtShipped.setInt(1, x);
                stmtCredited.setInt(1, x);
                stmtTotal.setInt(1, x);

                rsShipped = stmtShipped.executeQuery();
                if(rsShipped.next()){
                    BigDecimal shipped = rsShipped.getBigDecimal(1);
                    if(shipped != null){
                        shippedTotal = shippedTotal.add(shipped);
                    }
                }

                rsCredited = stmtCredited.executeQuery();
                if(rsCredited.next()){
                    BigDecimal credited = rsCredited.getBigDecimal(1);
                    if(credited != null){
                        creditedTotal = creditedTotal.add(credited);
                    }
                }

                rsTotal = stmtTotal.executeQuery();
                if(rsTotal.next()){
                    BigDecimal total = rsTotal.getBigDecimal(1);
                    if(total != null){
                        totalTotal = totalTotal.add(total);
                    }
                }

            }
            // The text is built only after all batches succeed, and numbers print through double's
            // toString, so 5 shows as "5.0".
            retVal += "Cases Shipped: ";
            retVal += shippedTotal.doubleValue();
            retVal += "\nCase Credits: ";
            retVal += creditedTotal.doubleValue();
            retVal += "\nCase Total: ";
            retVal += totalTotal.doubleValue();
        } catch (SQLException e) {
            // After a failure the method returns an empty string, since nothing was appended
            // before the loop finished.
            logger.error("Error in calculateTFMCaseTotal.", e);
        } // end catch()
        finally {
            if(rsShipped != null) {
                        try {rsShipped.close();
                        } catch(SQLException e) { e.printStackTrace();}
                    } // end if()
            if(rsCredited != null) {
                        try {rsCredited.close();
                        } catch(SQLException e) { e.printStackTrace();}
                    } // end if()
            if(rsTotal != null) {
                        try {rsTotal.close();
                        } catch(SQLException e) { e.printStackTrace();}
                    } // end if()
            if(stmtShipped != null) {
                    try { stmtShipped.close();
                    } catch(SQLException e) { e.printStackTrace();}
                    } // end if()
            if(stmtCredited != null) {
                    try { stmtCredited.close();
                    } catch(SQLException e) { e.printStackTrace();}
                    } // end if()
            if(stmtTotal != null) {
                    try { stmtTotal.close();
                    } catch(SQLException e) { e.printStackTrace();}
           } // end if()
        } // end finally
        logger.debug(retVal);
        return retVal;
    } // end calculateTFMCaseTotals()

    /**
     * Reads DataLoadHeader BatchIDs in the inclusive LoadDate range, split by TableName. Index 0
     * holds header batch IDs and index 1 holds detail batch IDs, as ArrayList<Integer>. Either
     * list is empty when no loads match, and SQL errors propagate to the caller.
     */
    public static Object [] GetBatchIDs(String beginDate, String endDate) throws Exception {
        PreparedStatement invhKeys = null;
        PreparedStatement invdKeys = null;
        ArrayList<Integer> arrayHeaderKeys = new ArrayList<Integer>();
        ArrayList<Integer> arrayDetailKeys = new ArrayList<Integer>();
        Object [] retVal = new Object[2];
        invhKeys = dbCon.prepareStatement("select BatchID from DataLoadHeader where LoadDate >= ? and LoadDate <= ? and TableName = 'TFM_INVH_Data'");
        invdKeys = dbCon.prepareStatement("select BatchID from DataLoadHeader where LoadDate >= ? and LoadDate <= ? and TableName = 'TFM_INVD_Data'");

        invhKeys.setString(1, beginDate);
        invhKeys.setString(2, endDate);
        invdKeys.setString(1,beginDate);
        invdKeys.setString(2, endDate);
        // The header result set is read fully and closed before the detail query runs on the same
        // connection.
        ResultSet hKeys = invhKeys.executeQuery();

        while(hKeys.next()){
            arrayHeaderKeys.add(hKeys.getInt(1));
        }
        hKeys.close();
        ResultSet dKeys = invdKeys.executeQuery();

        while(dKeys.next()){
            arrayDetailKeys.add(dKeys.getInt(1));
        }
        dKeys.close();

        // Callers must cast the elements back to ArrayList<Integer>.
        retVal[0] = arrayHeaderKeys;
        retVal[1] = arrayDetailKeys;

        return retVal;
    }
    
    /**
     * Both static connections are opened first, because every helper below reads them. The same
     * batch keys drive the header/detail totals and the case totals. Any exception is printed, and
     * whatever text was appended so far is returned. If CompareHeaderDetailTotals returns null,
     * reading totals[0] throws and the report stops at that point.
     */
    public static String createTFMReportSummary(String beginLoadDate, String endLoadDate, String properties) {
        StringBuffer buffer = new StringBuffer();
        try {
            // get the connection to the DB
            DBConnection dbConnection = new DBConnection();
            // The prefix selects which group of properties load() reads, so reusing one
            // DBConnection yields two different connections.
            dbConnection.setPropertyPrefix("loadDatabase.");
            dbConnection.load(properties);
            dbCon = dbConnection.connect();

            dbConnection.setPropertyPrefix("usqlDatabase.");
            dbConnection.load(properties);
            usqlCon = dbConnection.connect();
            
            Object[] batchIDs = GetBatchIDs(beginLoadDate, endLoadDate);
            ArrayList<Integer> headerKeys = (ArrayList<Integer>) batchIDs[0];
            ArrayList<Integer> detailKeys = (ArrayList<Integer>) batchIDs[1];
            // now that I have the header and detail keys I can get the totals
            double[] totals = CompareHeaderDetailTotals(headerKeys, detailKeys);
            buffer.append("Header Total: ");
            buffer.append(totals[0]);
            buffer.append("\nDetail Total: ");
            buffer.append(totals[1]);
            buffer.append("\nWMS Total: ");
            // A null WMS total is appended as the text "null".
            buffer.append(TFMReport.calculateTFMWeeklyTotal(beginLoadDate,endLoadDate));
            buffer.append("\n");
            buffer.append(TFMReport.calculateTFMCaseTotals(detailKeys));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both static connections are closed here, so other methods need them reopened before
            // further use.
            try{dbCon.close();}catch(Exception ex){}
            try{usqlCon.close();}catch(Exception ex){}
        }
        return buffer.toString();
    }
    
    public static void main(String[] args) throws Exception {
        // Prints the summary for a fixed load-date range, using connection settings from the named
        // properties file.
        System.out.println(TFMReport.createTFMReportSummary("2009-05-18", "2009-05-24", "runtfmweekly.properties"));
    }

} // end class TFMReport
