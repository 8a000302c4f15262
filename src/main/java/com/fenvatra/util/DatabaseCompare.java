/*
 * Reconciles invoice data between the ARINVD accounts-receivable source and a second store of
 * TFM_INVH_Data/TFM_INVD_Data header and detail tables, and reports rows that are missing, carry a
 * different amount or fail basic checks. The private variants open their own JDBC connections from
 * fixed URLs and write tab-separated lines to a .dat file and the console. The public report
 * methods instead run on the two static connections installed through setDBCon and setUSQLCon, and
 * return their summaries as strings that are also logged at debug level. compareOrlToTracking also
 * matches pending EIDELQ queue rows against tracking tables and marks matched rows as done.
 */
package com.fenvatra.util;

import com.fenvatra.extol.bps.FenvatraFunctions;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Properties;

import org.apache.log4j.Logger;

public class DatabaseCompare
{
	/**
	 * Connection to the database holding the TFM_INVH_Data and TFM_INVD_Data tables.
	 * CompareHDInvoiceTotals, CompareHeaderDetailTotals, checkForConflictingAmtMysqlDonald,
	 * checkForInvalidInvoices and calculateTFMCaseTotals use it. It must be set before they run,
	 * and none of them closes it.
	 */
	private static Connection dbCon=null;
	/**
	 * Connection to the ARINVD source, used by checkForConflictingAmtMysqlDonald and
	 * calculateTFMWeeklyTotal. Like dbCon, its lifetime belongs to whoever calls setUSQLCon.
	 */
	private static Connection usqlCon=null;
	
	private static final Logger logger = Logger.getLogger(DatabaseCompare.class);
	
	/**
	 * Pads s with c until its length is n, either in front or at the end. A string already n long
	 * or longer, or an n of zero or below, comes back unchanged. For example, padString("123", 9,
	 * '0', true) gives "000000123".
	 */
	private static String padString(String s, int n, char c, boolean paddingLeft)
	{
		   StringBuffer str = new StringBuffer(s);
		    int strLength = str.length();
		    if (n > 0 && n > strLength)
		    {
		        // The loop runs n+1 times and each branch fires on exactly n-strLength passes. On
		        // the left side that is i from 0 to n-strLength-1. On the right side it is i from
		        // strLength+1 to n. For "ab" with n=5 on the right, i = 3, 4 and 5 append three
		        // characters, giving length 5.
		        for (int i = 0; i <= n; i++)
		        {               
		            if (paddingLeft)
		            {
		                if (i < (n-strLength)) 
		                    str.insert(0, c);
		            }
		            else
		            {
		                if (i > strLength) 
		                    str.append(c);
		            }
		        }
		    }
		    return str.toString();
		   	
	}
	
	/**
	 * The caller must install both connections before calling any public report method that reads
	 * dbCon or usqlCon; until then those fields stay null.
	 */
	public static void setDBCon(Connection connection)
	{
		DatabaseCompare.dbCon=connection;
	}
	
	public static void setUSQLCon(Connection connection)
	{
		DatabaseCompare.usqlCon=connection;
	}
	
	
	/**
	 * Walks every ARINVD row for the date range and looks each one up by its padded key pair in
	 * DAT_Dates. Rows with no match are written to the exception file and the console. Any
	 * exception is printed and ends the scan early, and the finally block still closes whatever
	 * was opened.
	 */
	private static void checkForMissingRecs(String startDate, String endDate)
	{
		Connection usqlConn=null;
		Connection derbyConn=null;
		String usqlUrl="jdbc:transoft://usql.example:7000/ATL.udd";
		String usqlUser="usqluser";
		String usqlPassword="";
		
		String derbyUrl="jdbc:derby://192.168.1.143:1535/app_temp";
		String derbyUser="appuser";
		String derbyPassword="<password>";
		
		PreparedStatement derbyPstmt=null;
		PreparedStatement usqlPstmt=null;
		
		PrintWriter bWriter=null;
		
		try
		{
			// The file name is built from the two date arguments, and FileWriter without append
			// replaces an existing file of that name.
			bWriter=new PrintWriter(new FileWriter("Exceptions_"+startDate+"_"+endDate+".dat"));
			
			Class.forName("jdbc.transoft.Driver");
			usqlConn=DriverManager.getConnection(usqlUrl, usqlUser,usqlPassword);
			
			Class.forName("org.apache.derby.jdbc.ClientDriver");
			derbyConn=DriverManager.getConnection(derbyUrl, derbyUser,derbyPassword);
			
			// User4 and User5 hold the two key parts as zero-padded text of 9 and 5 characters, so
			// the lookup values are padded the same way before they are bound.
			derbyPstmt=derbyConn.prepareStatement("SELECT * FROM \"DAT_Dates\" where \"User4\" = ? AND \"User5\" = ?") ;
			usqlPstmt=usqlConn.prepareStatement("SELECT * FROM ARINVD WHERE LOC = ? AND EFFDT >= ? AND EFFDT <= ? AND BILLTO = ? AND INVDTP <> ?");
			
			// These five parameters fix the location, bill-to and excluded type, leaving only the
			// date range variable. The same filter appears in every ARINVD range query in this
			// class and in calculateTFMWeeklyTotal.
			usqlPstmt.setString(1, "077");
			usqlPstmt.setString(2, startDate);
			usqlPstmt.setString(3, endDate);
			usqlPstmt.setString(4, "TFM");
			usqlPstmt.setString(5, "M");
		
			
			ResultSet usqlRs=usqlPstmt.executeQuery();
			ResultSet dRs=null;
			
			// The header line is built from the statement's column metadata, so it lists the
			// ARINVD columns in the same order as the values printed for each exception row.
			ResultSetMetaData uRsmd=usqlPstmt.getMetaData();
			String columns="";
			for(int i=1;i<=uRsmd.getColumnCount();i++)
			{
				columns+=uRsmd.getColumnName(i)+"\t";
			}
			bWriter.println(columns);
			System.out.println(columns);
			
			
			int counter=1;
			while(usqlRs.next())
			{
				
				// The counter is tested before it is incremented, so the first progress line
				// appears on the 1000th row.
				if(counter%1000 ==0)
				{
					System.out.println("num usql recs: "+counter);
				}
				counter++;
				
				// Columns 1 and 2 are read by position as the key pair and trimmed before padding.
				// A null in either throws a NullPointerException, which the outer catch reports
				// before ending the scan.
				derbyPstmt.setString(1, DatabaseCompare.padString(usqlRs.getString(1).trim(), 9, '0',true));
				derbyPstmt.setString(2, DatabaseCompare.padString(usqlRs.getString(2).trim(), 5, '0',true));
				
				dRs=derbyPstmt.executeQuery();
				// The lookup result is only used to test whether a row exists; its contents are
				// never read.
				if(!dRs.next())
				{
					//only report debits or rows with a non-zero amount
					if(usqlRs.getString(3).equals("D") || !usqlRs.getString(5).equals("0"))
					{
						StringBuilder sb=new StringBuilder();
						for(int i=1;i<=uRsmd.getColumnCount();i++)
						{
							
							
							sb.append(usqlRs.getString(i)).append("\t");
						}
						System.out.println(sb.toString());
						bWriter.println(sb.toString());
					}
				}
				// Each per-row result set is closed before the statement is re-bound, so only one
				// lookup cursor is open at a time.
				dRs.close();
				
			}
			
			usqlRs.close();
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}finally
		{
			// Every close sits in its own try, so a null from an earlier failure, such as the
			// writer never being created, does not stop the remaining resources from being closed.
			try{bWriter.flush();bWriter.close();}catch(Exception ex){}
			
			try{usqlPstmt.close();}catch(Exception ex){}
			
			try{derbyPstmt.close();}catch(Exception ex){}
			
			try{usqlConn.close();}catch(Exception ex){}
			
			try{derbyConn.close();}catch(Exception ex){}
		}
	}
	
	/**
	 * Same scan and filter as checkForMissingRecs, but the lookup goes to the tfm880 table and the
	 * results go to a file with a Mysql_ prefix.
	 */
	private static void checkForMissingRecsMysql(String startDate, String endDate)
	{
		Connection usqlConn=null;
		Connection mysqlConn=null;
		String usqlUrl="jdbc:transoft://usql.example:7000/ATL.udd";
		String usqlUser="usqluser";
		String usqlPassword="";
		
		String mysqlUrl="jdbc:mysql://localhost:3306/test";
		String mysqlUser="root";
		String mysqlPassword="<password>";
		
		PreparedStatement mysqlPstmt=null;
		PreparedStatement usqlPstmt=null;
		
		PrintWriter bWriter=null;
		
		try
		{
			bWriter=new PrintWriter(new FileWriter("Mysql_Exceptions_"+startDate+"_"+endDate+".dat"));
			
			Class.forName("jdbc.transoft.Driver");
			usqlConn=DriverManager.getConnection(usqlUrl, usqlUser,usqlPassword);
			
			Class.forName("com.mysql.jdbc.Driver");
			mysqlConn=DriverManager.getConnection(mysqlUrl, mysqlUser,mysqlPassword);
			
			// tfm880 keeps both key parts in one RCV_INVOICE_NO string, so the query compares its
			// first 9 and last 5 characters against the two padded parts.
			mysqlPstmt=mysqlConn.prepareStatement("SELECT * FROM tfm880 where LEFT(RCV_INVOICE_NO, 9) = ? AND RIGHT(RCV_INVOICE_NO, 5) = ?") ;
			usqlPstmt=usqlConn.prepareStatement("SELECT * FROM ARINVD WHERE LOC = ? AND EFFDT >= ? AND EFFDT <= ? AND BILLTO = ? AND INVDTP <> ?");
			
			usqlPstmt.setString(1, "077");
			usqlPstmt.setString(2, startDate);
			usqlPstmt.setString(3, endDate);
			usqlPstmt.setString(4, "TFM");
			usqlPstmt.setString(5, "M");
		
			
			ResultSet usqlRs=usqlPstmt.executeQuery();
			ResultSet dRs=null;
			
			ResultSetMetaData uRsmd=usqlPstmt.getMetaData();
			String columns="";
			for(int i=1;i<=uRsmd.getColumnCount();i++)
			{
				columns+=uRsmd.getColumnName(i)+"\t";
			}
			bWriter.println(columns);
			System.out.println(columns);
			
			
			int counter=1;
			String tmp=null;
			while(usqlRs.next())
			{
				
				if(counter%1000 ==0)
				{
					System.out.println("num usql recs: "+counter);
				}
				
				// Joining and re-splitting gives the same 9- and 5-character values as padding
				// each part separately, because neither part is longer than its width. A longer
				// part would shift the split point.
				tmp=DatabaseCompare.padString(usqlRs.getString(1).trim(), 9, '0',true)+DatabaseCompare.padString(usqlRs.getString(2).trim(), 5, '0',true);
				mysqlPstmt.setString(1, tmp.substring(0,9));
				mysqlPstmt.setString(2, tmp.substring(9));
				
				dRs=mysqlPstmt.executeQuery();
				if(!dRs.next())
				{
					//only report debits or rows with a non-zero amount
					if(usqlRs.getString(3).equals("D") || !usqlRs.getString(5).equals("0"))
					{
						StringBuilder sb=new StringBuilder();
						for(int i=1;i<=uRsmd.getColumnCount();i++)
						{
							
							
							sb.append(usqlRs.getString(i)).append("\t");
						}
						System.out.println(sb.toString());
						bWriter.println(sb.toString());
					}
				}
				dRs.close();
				// Unlike checkForMissingRecs, the counter is incremented after the test. Because
				// it starts at 1, progress prints on row 1000, 2000 and so on.
				counter++;
				
			}
			
			usqlRs.close();
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}finally
		{
			try{bWriter.flush();bWriter.close();}catch(Exception ex){}
			
			try{usqlPstmt.close();}catch(Exception ex){}
			
			try{mysqlPstmt.close();}catch(Exception ex){}
			
			try{usqlConn.close();}catch(Exception ex){}
			
			try{mysqlConn.close();}catch(Exception ex){}
		}
	}
	
	/**
	 * Same missing-record scan, but it uses connections from DatabaseConnections, queries
	 * TFM_INVD_Data by INVOICE_NO and CHANGE_ID, and prints to the console only, with no exception
	 * file.
	 */
	public static void checkForMissingRecsMysqlDonald(String startDate, String endDate)
	{
		Connection usqlConn=null;
		Connection mysqlConn=null;
		
		PreparedStatement mysqlPstmt=null;
		PreparedStatement usqlPstmt=null;
		
	
		
		try
		{
			
			// Both connections are opened here and closed in the finally block, so this method
			// owns them, unlike the shared static connections.
			usqlConn=DatabaseConnections.V4ATLProd();
			mysqlConn=DatabaseConnections.mysqlOnDonald();
			
			mysqlPstmt=mysqlConn.prepareStatement("SELECT * FROM TFM_INVD_Data where INVOICE_NO = ? AND CHANGE_ID = ?") ;
			usqlPstmt=usqlConn.prepareStatement("SELECT * FROM ARINVD WHERE LOC = ? AND EFFDT >= ? AND EFFDT <= ? AND BILLTO = ? AND INVDTP <> ?");
			
			usqlPstmt.setString(1, "077");
			usqlPstmt.setString(2, startDate);
			usqlPstmt.setString(3, endDate);
			usqlPstmt.setString(4, "TFM");
			usqlPstmt.setString(5, "M");
		
			
			ResultSet usqlRs=usqlPstmt.executeQuery();
			ResultSet dRs=null;
			
			ResultSetMetaData uRsmd=usqlPstmt.getMetaData();
			String columns="";
			for(int i=1;i<=uRsmd.getColumnCount();i++)
			{
				columns+=uRsmd.getColumnName(i)+"\t";
			}
			
			// Nothing is written to a file here; the header and the unmatched rows go only to
			// standard output.
			System.out.println(columns);
			
			String tmp=null;
			while(usqlRs.next())
			{
				// The key is the 14-character join, so "123" and "7" give "00000012300007", which
				// is split back into INVOICE_NO and CHANGE_ID as LoadDatabase stores them.
				tmp=DatabaseCompare.padString(usqlRs.getString(1).trim(), 9, '0',true)+DatabaseCompare.padString(usqlRs.getString(2).trim(), 5, '0',true);
				mysqlPstmt.setString(1, tmp.substring(0,9));
				mysqlPstmt.setString(2, tmp.substring(9));
				
				dRs=mysqlPstmt.executeQuery();
				if(!dRs.next())
				{
					//only report debits or rows with a non-zero amount
					if(usqlRs.getString(3).equals("D") || !usqlRs.getString(5).equals("0"))
					{
						StringBuilder sb=new StringBuilder();
						for(int i=1;i<=uRsmd.getColumnCount();i++)
						{
							
							
							sb.append(usqlRs.getString(i)).append("\t");
						}
						System.out.println(sb.toString());
					}
				}
				dRs.close();
				
			}
			
			usqlRs.close();
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}finally
		{
			
			try{usqlPstmt.close();}catch(Exception ex){}
			
			try{mysqlPstmt.close();}catch(Exception ex){}
			
			try{usqlConn.close();}catch(Exception ex){}
			
			try{mysqlConn.close();}catch(Exception ex){}
		}
	}
	
	/**
	 * Checks each header row of batch invhKey against the sum of RD_EXT_COST over its detail lines
	 * in batch invdKey, keyed by INVOICE_NO and CHANGE_ID. It returns a tab-separated list of the
	 * invoices whose totals differ. After an exception it returns whatever was collected so far.
	 */
	public static String CompareHDInvoiceTotals(int invhKey, int invdKey)
	{
		PreparedStatement invhTotal = null;
		PreparedStatement invdTotal = null;
		String nonmatching="-----------------Non Matching Invoice Summary--------------------\n";
		nonmatching+="INVOICE_NO \t CHANGE_ID\n";
		try
		{
			
			
			// The batch ids are int values concatenated into the SQL, while the per-invoice keys
			// are bound as parameters because they change on each header row.
			invhTotal=dbCon.prepareStatement("SELECT TL_CHARGE, INVOICE_NO, CHANGE_ID FROM TFM_INVH_Data WHERE DLH_BatchID = "+invhKey);
			invdTotal=dbCon.prepareStatement("SELECT SUM(RD_EXT_COST) FROM TFM_INVD_Data WHERE INVOICE_NO=? AND CHANGE_ID=? AND DLH_BatchID = "+invdKey);
			
			ResultSet invh=invhTotal.executeQuery();
			ResultSet invd=null;
			
			double invhSum=0.0;
			double invdSum=0.0;
			
			while(invh.next())
			{
				invhSum=invh.getDouble(1);
				
				invdTotal.setString(1, invh.getString(2));
				invdTotal.setString(2, invh.getString(3));
				// invdSum is reset before each lookup. If the query returns no row, the invoice is
				// therefore compared against 0.0 rather than the previous invoice's total.
				invdSum = 0.0;
				invd = invdTotal.executeQuery();
				if(invd.next())
					invdSum=invd.getDouble(1);
					
				
				// The comparison is exact on doubles, so any difference at all lists the invoice.
				// A SUM over no detail lines is SQL NULL, which getDouble reads as 0.0, so a
				// header with TL_CHARGE 0 and no details counts as matching.
				if(invdSum !=invhSum)
				{
					nonmatching += (invh.getString(2))+"\t"+invh.getString(3)+"\n";
				}
				
				
			}
			
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}finally
		{
			try{invhTotal.close();}catch(Exception ex){}
			
			try{invdTotal.close();}catch(Exception ex){}
		}
		// Logging happens outside the try, so the partial summary is still logged and returned
		// after a failure.
		logger.debug(nonmatching);
		return nonmatching;
	}
	
	/**
	 * Same header-to-detail check, but it selects headers by RCV_EFFECTIVE_DATE range and sums
	 * detail lines without restricting them to a batch. Errors go to the logger instead of the
	 * console.
	 */
	public static String CompareHDInvoiceTotals(String startDate, String endDate)
	{
		PreparedStatement invhTotal = null;
		PreparedStatement invdTotal = null;
		String nonmatching="-----------------Non Matching Invoice Summary--------------------\n";
		nonmatching+="INVOICE_NO \t CHANGE_ID\n";
		try
		{
			
			
			// The dates are bound as strings, so the range test depends on how the database
			// compares the string with RCV_EFFECTIVE_DATE.
			invhTotal=dbCon.prepareStatement("SELECT TL_CHARGE, INVOICE_NO, CHANGE_ID FROM TFM_INVH_Data WHERE RCV_EFFECTIVE_DATE >= ? AND RCV_EFFECTIVE_DATE <= ?");
			invdTotal=dbCon.prepareStatement("SELECT SUM(RD_EXT_COST) FROM TFM_INVD_Data WHERE INVOICE_NO=? AND CHANGE_ID=?");
			invhTotal.setString(1, startDate);
			invhTotal.setString(2, endDate);
			ResultSet invh=invhTotal.executeQuery();
			ResultSet invd=null;
			
			double invhSum=0.0;
			double invdSum=0.0;
			
			
			while(invh.next())
			{
				invhSum=invh.getDouble(1);
				
				invdTotal.setString(1, invh.getString(2));
				invdTotal.setString(2, invh.getString(3));
				invdSum = 0.0;
				invd = invdTotal.executeQuery();
				if(invd.next())
					invdSum=invd.getDouble(1);
					
				
				if(invdSum !=invhSum)
				{
					// This overload separates INVOICE_NO and CHANGE_ID with a space, while the
					// batch overload uses a tab.
					nonmatching+=(invh.getString(2)+" "+invh.getString(3)+"\n");	
				}
				
				
			}
			
			
		}catch(Exception ex)
		{
			logger.error("Error occurred in DatabaseCompare.CompareHDInvoiceTotals", ex);
		}finally
		{
			try{invhTotal.close();}catch(Exception ex){}
			
			try{invdTotal.close();}catch(Exception ex){}
		}
		logger.debug(nonmatching);
		return nonmatching;
	}
	
	/**
	 * Returns a two-element array of the batch's TL_CHARGE total and RD_EXT_COST total for the two
	 * batch ids, letting the caller compare header and detail sums.
	 */
	public static double[] CompareHeaderDetailTotals(int invhKey, int invdKey)
	{
		
		PreparedStatement invhTotal=null;
		PreparedStatement invdTotal=null;
		
		double[] r=null;
		try
		{
			
			invhTotal=dbCon.prepareStatement("SELECT SUM(TL_CHARGE) FROM TFM_INVH_Data WHERE DLH_BatchID = "+invhKey);
			invdTotal=dbCon.prepareStatement("SELECT SUM(RD_EXT_COST) FROM TFM_INVD_Data WHERE DLH_BatchID = "+invdKey);
			
			ResultSet invh=invhTotal.executeQuery();
			ResultSet invd=invdTotal.executeQuery();
			
			// An aggregate query without GROUP BY yields one row even when the batch is empty. In
			// that case SUM is NULL and getDouble reads it as 0.0, giving {0.0, 0.0}.
			if(invh.next() && invd.next())
			{
				double invhSum=invh.getDouble(1);
				double invdSum=invd.getDouble(1);
				
				r= new double[]{invhSum,invdSum};
			}
			
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}finally
		{
			try{invhTotal.close();}catch(Exception ex){}
			
			try{invdTotal.close();}catch(Exception ex){}
		}
		
		// r stays null if preparing or running either query throws, so callers must handle a null
		// return.
		return r;
	}
	
	/**
	 * Compares each ARINVD row in the date range with its TFM_INVH_Data header. It lists rows
	 * whose amount differs and rows with no header at all, showing only eight named columns. The
	 * report is returned as a string and uses the shared dbCon and usqlCon connections.
	 */
	public static String checkForConflictingAmtMysqlDonald(String startDate, String endDate)
	{
		PreparedStatement mysqlPstmt=null;
		PreparedStatement usqlPstmt=null;
		String nonmatching="-----------------Conflicting Amount Summary--------------------\n";
		try
		{
			// Only the statements are closed in finally; both connections stay open for the
			// caller.
			mysqlPstmt=dbCon.prepareStatement("SELECT * FROM TFM_INVH_Data where INVOICE_NO = ? AND CHANGE_ID = ?") ;
			usqlPstmt=usqlCon.prepareStatement("SELECT * FROM ARINVD WHERE LOC = ? AND EFFDT >= ? AND EFFDT <= ? AND BILLTO = ? AND INVDTP <> ?");
			
			
			usqlPstmt.setString(1, "077");
			usqlPstmt.setString(2, startDate);
			usqlPstmt.setString(3, endDate);
			usqlPstmt.setString(4, "TFM");
			usqlPstmt.setString(5, "M");
		
			
			ResultSet usqlRs=usqlPstmt.executeQuery();
			ResultSet dRs=null;
			
			ResultSetMetaData uRsmd=usqlPstmt.getMetaData();
			String columns="";
			for(int i=1;i<=uRsmd.getColumnCount();i++)
			{
				// Names are matched exactly and case-sensitively. The selected columns keep
				// ARINVD's order rather than the order of this list, and the same list is repeated
				// below for the data rows so headers and values line up.
				if(uRsmd.getColumnName(i).equals("INVMKEY") || uRsmd.getColumnName(i).equals("CHGID") 
						|| uRsmd.getColumnName(i).equals("ARAMT") 
						|| uRsmd.getColumnName(i).equals("CARAMT")
						|| uRsmd.getColumnName(i).equals("DISCAMT")
						|| uRsmd.getColumnName(i).equals("CDISCAMT")
						|| uRsmd.getColumnName(i).equals("EFFDT")
						|| uRsmd.getColumnName(i).equals("ARCHECK"))
				{
				columns+=uRsmd.getColumnName(i)+"\t";
				}
				
			}
			columns += "\n";
			nonmatching += columns;
			
			int counter=1;
			while(usqlRs.next())
			{
				
			 
				// The key columns are read as int here, while the missing-record scans pad them as
				// strings, so leading zeros play no part in this lookup.
				mysqlPstmt.setInt(1, usqlRs.getInt(1));
				mysqlPstmt.setInt(2, usqlRs.getInt(2));
				
				dRs=mysqlPstmt.executeQuery();
				
				if(dRs.next())
				{
					
					// The debit-or-nonzero filter applies only to matched rows. Rows with no
					// header are listed in the else branch regardless of type or amount.
					if(usqlRs.getString(3).equals("D") || !usqlRs.getString(5).equals("0"))
					{
						// ARINVD column 5 is compared with header column 19, both by position and
						// as exact doubles; a change to either table's column order changes what
						// is compared.
						if(usqlRs.getDouble(5) != dRs.getDouble(19))
						{
							StringBuilder sb=new StringBuilder();
							for(int i=1;i<=uRsmd.getColumnCount();i++)
							{
								if(uRsmd.getColumnName(i).equals("INVMKEY") || uRsmd.getColumnName(i).equals("CHGID") 
										|| uRsmd.getColumnName(i).equals("ARAMT") 
										|| uRsmd.getColumnName(i).equals("CARAMT")
										|| uRsmd.getColumnName(i).equals("DISCAMT")
										|| uRsmd.getColumnName(i).equals("CDISCAMT")
										|| uRsmd.getColumnName(i).equals("EFFDT")
										|| uRsmd.getColumnName(i).equals("ARCHECK"))
								{
									sb.append(usqlRs.getString(i)).append("\t");
								}
							}
							nonmatching += (sb.toString());
							nonmatching += "\n";
						}
					}
				}else
				{
					StringBuilder sb=new StringBuilder();
					for(int i=1;i<=uRsmd.getColumnCount();i++)
					{
						if(uRsmd.getColumnName(i).equals("INVMKEY") || uRsmd.getColumnName(i).equals("CHGID") 
								|| uRsmd.getColumnName(i).equals("ARAMT") 
								|| uRsmd.getColumnName(i).equals("CARAMT")
								|| uRsmd.getColumnName(i).equals("DISCAMT")
								|| uRsmd.getColumnName(i).equals("CDISCAMT")
								|| uRsmd.getColumnName(i).equals("EFFDT")
								|| uRsmd.getColumnName(i).equals("ARCHECK"))
						{
							sb.append(usqlRs.getString(i)).append("\t");
						}
					}
					nonmatching += (sb.toString());
					nonmatching += "\n";
				}
				dRs.close();
				
				counter++;
			}
			
			usqlRs.close();
		}catch(Exception ex)
		{
			ex.printStackTrace();
			logger.error("Error occurred in DatabaseCompare.checkForConflictingAmtMysqlDonald", ex);
		}finally
		{
			
			try{usqlPstmt.close();}catch(Exception ex){}
			try{mysqlPstmt.close();}catch(Exception ex){}
			
		}
		// The summary is logged and returned even after an exception, so it may hold only the rows
		// read before the failure.
		logger.debug(nonmatching);
		return nonmatching;
	}
	
	/**
	 * Compares ARINVD amounts against tfm880h. It writes conflicting rows as they are and missing
	 * rows with a "Missing: " prefix, then prints a running total of ARINVD column 5 over all
	 * matched rows.
	 */
	private static void checkForConflictingAmtMysql(String startDate, String endDate)
	{
		Connection usqlConn=null;
		Connection mysqlConn=null;
		
		
		
		String usqlUrl="jdbc:transoft://usql.example:7000/ATL.udd";
		String usqlUser="usqluser";
		String usqlPassword="";
		
		
		String mysqlUrl="jdbc:mysql://localhost:3306/test";
		String mysqlUser="root";
		String mysqlPassword="<password>";
		
		
		PreparedStatement mysqlPstmt=null;
		PreparedStatement usqlPstmt=null;
		
		PrintWriter bWriter=null;
		
		try
		{
			// This is the same file name that checkForMissingRecsMysql and
			// checkForConflictingAmtUsql use, so running any one of them for the same dates
			// replaces the others' output.
			bWriter=new PrintWriter(new FileWriter("Mysql_Exceptions_"+startDate+"_"+endDate+".dat"));
			
			Class.forName("jdbc.transoft.Driver");
			usqlConn=DriverManager.getConnection(usqlUrl, usqlUser,usqlPassword);
			
			Class.forName("com.mysql.jdbc.Driver");
			mysqlConn=DriverManager.getConnection(mysqlUrl, mysqlUser,mysqlPassword);
			
			mysqlPstmt=mysqlConn.prepareStatement("SELECT * FROM tfm880h where LEFT(RCV_INVOICE_NO, 9) = ? AND RIGHT(RCV_INVOICE_NO, 5) = ?") ;
			usqlPstmt=usqlConn.prepareStatement("SELECT * FROM ARINVD WHERE LOC = ? AND EFFDT >= ? AND EFFDT <= ? AND BILLTO = ? AND INVDTP <> ?");
			
			
			usqlPstmt.setString(1, "077");
			usqlPstmt.setString(2, startDate);
			usqlPstmt.setString(3, endDate);
			usqlPstmt.setString(4, "TFM");
			usqlPstmt.setString(5, "M");
		
			
			ResultSet usqlRs=usqlPstmt.executeQuery();
			ResultSet dRs=null;
			
			ResultSetMetaData uRsmd=usqlPstmt.getMetaData();
			String columns="";
			for(int i=1;i<=uRsmd.getColumnCount();i++)
			{
				columns+=uRsmd.getColumnName(i)+"\t";
			}
			bWriter.println(columns);
			System.out.println(columns);
			
			
			int counter=1;
			// BigDecimal keeps the sum exact; for example, adding "0.10" three times gives 0.30
			// rather than a binary rounding of it.
			BigDecimal total=new BigDecimal(0);
			while(usqlRs.next())
			{
				
				if(counter%1000 ==0)
				{
					System.out.println("num usql recs: "+counter);
				}
				
				 
				mysqlPstmt.setInt(1, usqlRs.getInt(1));
				mysqlPstmt.setInt(2, usqlRs.getInt(2));
				
				dRs=mysqlPstmt.executeQuery();
				
				if(dRs.next())
				{
					// The amount is added for every matched row before the filter below. A null or
					// non-numeric value makes the BigDecimal constructor throw, which the catch
					// reports and the scan stops.
					total = total.add(new BigDecimal(usqlRs.getString(5)));
					if(usqlRs.getString(3).equals("D") || !usqlRs.getString(5).equals("0"))
					{
						// Here the header amount is column 17 of tfm880h, compared exactly against
						// ARINVD column 5.
						if(usqlRs.getDouble(5) != dRs.getDouble(17))
						{
							StringBuilder sb=new StringBuilder();
							for(int i=1;i<=uRsmd.getColumnCount();i++)
							{
								
								
								sb.append(usqlRs.getString(i)).append("\t");
							}
							System.out.println(sb.toString());
							bWriter.println(sb.toString());
						}
					}
				}else
				{
					StringBuilder sb=new StringBuilder();
					for(int i=1;i<=uRsmd.getColumnCount();i++)
					{
						
						
						sb.append(usqlRs.getString(i)).append("\t");
					}
					// Missing rows are listed whatever their type or amount, and the "Missing: "
					// prefix separates them from amount conflicts in the same file.
					System.out.println("Missing: "+sb.toString());
					bWriter.println("Missing: "+sb.toString());
				}
				dRs.close();
				counter++;
			}
			System.out.println("total: "+total);
			usqlRs.close();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}finally
		{
			try{bWriter.flush();bWriter.close();}catch(Exception ex){}
			
			try{usqlPstmt.close();}catch(Exception ex){}
			
			try{mysqlPstmt.close();}catch(Exception ex){}
			
			try{usqlConn.close();}catch(Exception ex){}
			
			try{mysqlConn.close();}catch(Exception ex){}
		}
	}
	
	/**
	 * Runs the amount check in the other direction: every tfm880h row is looked up in ARINVD by
	 * INVMKEY and CHGID. Source rows with no ARINVD entry, or with a different amount, are
	 * reported.
	 */
	private static void checkForConflictingAmtUsql(String startDate, String endDate)
	{
		Connection usqlConn=null;
		Connection mysqlConn=null;
		
		
		
		String usqlUrl="jdbc:transoft://usql.example:7000/ATL.udd";
		String usqlUser="usqluser";
		String usqlPassword="";
		
		
		String mysqlUrl="jdbc:mysql://localhost:3306/test";
		String mysqlUser="root";
		String mysqlPassword="<password>";
		
		
		PreparedStatement destPstmt=null;
		PreparedStatement sourcePstmt=null;
		
		PrintWriter bWriter=null;
		
		try
		{
			bWriter=new PrintWriter(new FileWriter("Mysql_Exceptions_"+startDate+"_"+endDate+".dat"));
			
			Class.forName("jdbc.transoft.Driver");
			usqlConn=DriverManager.getConnection(usqlUrl, usqlUser,usqlPassword);
			
			Class.forName("com.mysql.jdbc.Driver");
			mysqlConn=DriverManager.getConnection(mysqlUrl, mysqlUser,mysqlPassword);
			
			// The source query has no date filter, so the whole tfm880h table is scanned whatever
			// dates are passed. The dates only name the output file.
			sourcePstmt=mysqlConn.prepareStatement("SELECT * FROM tfm880h") ;
			destPstmt=usqlConn.prepareStatement("SELECT * FROM ARINVD WHERE INVMKEY =? AND CHGID = ?");
			
			ResultSet sourceRs = sourcePstmt.executeQuery();
			ResultSet dRs=null;
			
			ResultSetMetaData srcRsmd=sourcePstmt.getMetaData();
			String columns="";
			for(int i=1;i<=srcRsmd.getColumnCount();i++)
			{
				columns+=srcRsmd.getColumnName(i)+"\t";
			}
			bWriter.println(columns);
			System.out.println(columns);
			
			
			int counter=1;
			double total=0.0;
			while(sourceRs.next())
			{
				
				if(counter%1000 ==0)
				{
					System.out.println("num src recs: "+counter);
				}
				
				// The keys are read by column name from the source, while the amount comparison
				// below uses column positions.
				destPstmt.setInt(1, sourceRs.getInt("INVOICE_NO"));
				destPstmt.setInt(2, sourceRs.getInt("CHANGE_ID"));
				
				dRs=destPstmt.executeQuery();
				
				if(dRs.next())
				{
					// Source column 17 is compared exactly with ARINVD column 5. Only the source
					// row is written, so the ARINVD amount does not appear in the output.
					if(sourceRs.getDouble(17) != dRs.getDouble(5))
					{
						StringBuilder sb=new StringBuilder();
						for(int i=1;i<=srcRsmd.getColumnCount();i++)
						{
							
							
							sb.append(sourceRs.getString(i)).append("\t");
						}
						System.out.println(sb.toString());
						bWriter.println(sb.toString());
					}
				}else
				{
					StringBuilder sb=new StringBuilder();
					for(int i=1;i<=srcRsmd.getColumnCount();i++)
					{
						
						
						sb.append(sourceRs.getString(i)).append("\t");
					}
					System.out.println("Missing: "+sb.toString());
					bWriter.println("Missing: "+sb.toString());
				}
				dRs.close();
				counter++;
			}
			System.out.println("total: "+total);
			sourceRs.close();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}finally
		{
			try{bWriter.flush();bWriter.close();}catch(Exception ex){}
			
			try{sourcePstmt.close();}catch(Exception ex){}
			
			try{destPstmt.close();}catch(Exception ex){}
			
			try{usqlConn.close();}catch(Exception ex){}
			
			try{mysqlConn.close();}catch(Exception ex){}
		}
	}
	
	/**
	 * Lists detail lines of batch invdKey whose UPC is all zeros or "0", or whose STORE_POS_DPT is
	 * empty, null or a single space. It returns a tab-separated report with a header row, or null
	 * on any error.
	 */
	public static String checkForInvalidInvoices(int invdKey)
	{
		PreparedStatement invdMissingUPC = null;
		ResultSet invd = null;
		try
		{
			// AND binds tighter than OR in SQL, so the batch id is repeated inside each OR branch
			// to keep every condition limited to this batch.
			invdMissingUPC = dbCon.prepareStatement("SELECT INVOICE_NO, CHANGE_ID, RD_UPC_EAN, VENDOR_ITEM, DESCRIPTION, STORE_POS_DPT FROM TFM_INVD_Data WHERE DLH_BatchID = "+invdKey+
					" and RD_UPC_EAN = '00000000000000'"+
					" or DLH_BATCHID = " + invdKey + " and RD_UPC_EAN = '0'"+
					" or DLH_BATCHID = " + invdKey + " and STORE_POS_DPT = ''"+
					" or DLH_BATCHID = " + invdKey + " and STORE_POS_DPT IS NULL"+
					" or DLH_BATCHID = " + invdKey + " and STORE_POS_DPT like ' '");
			invd = invdMissingUPC.executeQuery();
			StringBuffer buffer = new StringBuffer();
			buffer.append("-----------------Invalid Invoice Summary--------------------\n");
			ResultSetMetaData metaData = invd.getMetaData();
			for(int x = 1; x <= metaData.getColumnCount();x++)
			{
				buffer.append(metaData.getColumnName(x));
				buffer.append("\t");
			}
			buffer.append("\n");
			while(invd.next())
			{
				for(int y=1; y <= metaData.getColumnCount();y++)
				{
					// DECIMAL, INTEGER and VARCHAR columns are read with typed getters. getDouble
					// prints 12.5 for a value of 12.50, and getString prints null for an SQL NULL.
					switch(metaData.getColumnType(y))
					{
						case Types.DECIMAL : buffer.append(invd.getDouble(y)); break;
						case Types.INTEGER : buffer.append(invd.getInt(y)); break;
						case Types.VARCHAR : buffer.append(invd.getString(y)); break;
						// Any other column type goes through getObject(...).toString(). A NULL
						// there throws, and the method then returns null instead of a partial
						// report.
						default : buffer.append(invd.getObject(y).toString()); break;
					}
					buffer.append("\t");
				}
				buffer.append("\n");
			}
			logger.debug(buffer.toString());
			return buffer.toString();
		}catch(Exception ex)
		{
			logger.error("Error occurred in DatabaseCompare.checkForInvalidInvoices", ex);
			// Callers must treat null as failure, because the finally block has already closed the
			// statement and result set.
			return null;
		}finally
		{
			try{invd.close();}catch(Exception ex){};

			try{invdMissingUPC.close();}catch(Exception ex){};
		}
	}
	
	/**
	 * For every detail line of batch invdKey, checks that a header with the same INVOICE_NO and
	 * CHANGE_ID exists in batch invhKey. Each missing one is printed to standard output. It opens
	 * and closes its own connection rather than using dbCon.
	 */
	public static void checkForMissingHeaderInvoice(int invhKey, int invdKey)
	{
		Connection mysqlConn = null;
		PreparedStatement invdInvoices = null;
		PreparedStatement invhInvoices = null;
		ResultSet invd = null;
		ResultSet invh = null;
		try
		{
			mysqlConn = DatabaseConnections.mysqlOnDonald();
			invdInvoices = mysqlConn.prepareStatement("SELECT INVOICE_NO, CHANGE_ID FROM TFM_INVD_Data WHERE DLH_BatchID = " + invdKey);
			// The header query is prepared once and re-bound on each detail row, so one statement
			// serves the whole scan.
			invhInvoices = mysqlConn.prepareStatement("SELECT INVOICE_NO, CHANGE_ID FROM TFM_INVH_Data WHERE DLH_BatchID = ? and INVOICE_NO = ? and CHANGE_ID = ?");
			invd = invdInvoices.executeQuery();
			while(invd.next())
			{
				String invoiceNumber = invd.getString(1);
				String changeID = invd.getString(2);
				invhInvoices.setInt(1, invhKey);
				invhInvoices.setString(2, invoiceNumber);
				invhInvoices.setString(3, changeID);
				invh = invhInvoices.executeQuery();
				// The check runs once per detail line, so an invoice with several lines and no
				// header is reported once for each line.
				if(!invh.next())
					System.out.println("Could not find " + invoiceNumber + " " + changeID + " in header record.");
				invh.close();
				
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}finally
		{
			try{invd.close();}catch(Exception ex){};
			try{invdInvoices.close(); invhInvoices.close();}catch(Exception ex){};
			try{mysqlConn.close();}catch(Exception ex){};
		}
	}
	
	/**
	 * Matches each pending EIDELQ row at location 071 against the tracking tables by message id,
	 * partner and customer reference. It writes Match, Unmatched or ZeroLengthCustRef lines to
	 * EDI_Comparison.dat, and sets DELQSTAT to 'C' for every matched queue row. Failures inside
	 * the scan are printed rather than thrown.
	 */
	public static void compareOrlToTracking() throws Exception
	{
		Connection usqlConn=null;
		Connection derbyConn=null;
		
		
		
		// The host and port of each database can be overridden with the usql.address and
		// tracking.address system properties; otherwise the built-in defaults are used.
		String usqlUrl="jdbc:transoft://"+System.getProperty("usql.address", "usql.example:7000")+"/ORL.udd";
		String usqlUser="usqluser";
		String usqlPassword="";
		
		
		String derbyUrl="jdbc:derby://"+System.getProperty("tracking.address", "tracking.example:1535")+"/app_temp";
		String derbyUser="appuser";
		String derbyPassword="<password>";
		
		
		PreparedStatement destPstmt=null;
		PreparedStatement sourcePstmt=null;
		PreparedStatement updatePstmt=null;
		
		// The writer is created outside the try, so failing to open the file throws out of the
		// method before any connection is made.
		PrintWriter bWriter=new PrintWriter("EDI_Comparison.dat");
		
		try
		{
			
			Class.forName("jdbc.transoft.Driver");
			usqlConn=DriverManager.getConnection(usqlUrl, usqlUser,usqlPassword);
			
			Class.forName("org.apache.derby.jdbc.ClientDriver");
			derbyConn=DriverManager.getConnection(derbyUrl, derbyUser,derbyPassword);
			
	
			// DELQSTAT 'P' selects rows still pending. Matched rows are moved to 'C' below, so a
			// later run skips rows it has already matched.
			sourcePstmt=usqlConn.prepareStatement("SELECT * FROM EIDELQ WHERE LOC = '071' AND DELQSTAT = 'P'");
			// The reference is bound three times so it can match PO, REFID or PRONO. Rows whose ST
			// record has LOC '073' are excluded from matching.
			destPstmt=derbyConn.prepareStatement("SELECT * FROM EI_CONTROL_XREF ECX INNER JOIN EI_CONTROL_ST ECS ON ECX.ST_REC_ID = ECS.ST_REC_ID INNER JOIN EI_CONTROL_GS ECG ON ECS.GS_REC_ID = ECG.GS_REC_ID INNER JOIN EI_CONTROL_ISA ECI ON ECI.ISA_REC_ID = ECG.ISA_REC_ID WHERE ECX.MSGID = ? and ECX.PARTNER = ? AND (PO = ? or REFID = ? OR PRONO = ?) AND ECS.LOC <> '073'") ;
			
			// The update runs on the same connection that is still reading usqlRs, while the scan
			// is in progress.
			updatePstmt=usqlConn.prepareStatement("UPDATE EIDELQ SET DELQSTAT = 'C' WHERE DELQKEY = ?");
			
			ResultSet usqlRs = sourcePstmt.executeQuery();
			
			String usqlCustRef = null;
			int counter = 0;
			
			boolean go = true;
			while(usqlRs.next() && go)
			{
				
				counter ++;
				System.out.println(counter);
				usqlCustRef = usqlRs.getString("CUSTREF");
				String partner = usqlRs.getString("PARTNER").trim();
				String tsetId = usqlRs.getString("TSETID").trim();
				String msgid = tsetId;
				// TSETID "C75" is looked up as message id "875" and "946" as "945"; every other
				// TSETID is used unchanged.
				msgid = tsetId.equals("C75") ? "875" : tsetId;
				msgid = tsetId.equals("946") ? "945" : msgid;
				// A null CUSTREF is turned into an empty string, so it falls into the
				// ZeroLengthCustRef branch and is never sent as a lookup value.
				usqlCustRef = usqlCustRef != null ? usqlCustRef.trim() : "";
				if(usqlCustRef.length() > 0)
				{
					destPstmt.setString(1, msgid);
					destPstmt.setString(2, partner);
					destPstmt.setString(3, usqlCustRef);
					destPstmt.setString(4, usqlCustRef);
					destPstmt.setString(5, usqlCustRef);
					ResultSet rs = destPstmt.executeQuery();
					boolean matched = false;
					// Every tracking row that matches writes its own Match line and runs the
					// update again with the same key. Two matches therefore produce two lines and
					// two identical updates.
					while(rs.next())
					{
						String refId = rs.getString("REFID");
						String proNo = rs.getString("PRONO");
						refId = refId != null ? refId.trim() : refId;
						proNo = proNo != null ? proNo.trim() : proNo;
						int key = usqlRs.getInt("DELQKEY");
						matched = true;
						bWriter.println("Match| " + key + "|" + partner+"|" + tsetId + "|" 
								+ usqlCustRef+"|" + rs.getString("FILE_NAME").trim()+"|"+refId + "|" + proNo
								+ "|"+usqlRs.getString("ADDDT")+"|"+usqlRs.getString("ADDTM"));
						// Each update runs as soon as it is bound. Whether it is committed depends
						// on the connection's auto-commit setting, which is left at the driver
						// default here.
						updatePstmt.setInt(1, key);
						updatePstmt.executeUpdate();
						System.out.println("Updated " + key);
					}
					if(!matched)
					bWriter.println("Unmatched| " + usqlRs.getInt("DELQKEY") + "|" + partner+"|" + tsetId + "|" 
					+ usqlCustRef +"|"	+usqlRs.getString("ADDDT")+"|"+usqlRs.getString("ADDTM"));
				}else
					bWriter.println("ZeroLengthCustRef| " + usqlRs.getInt("DELQKEY") + "|" + partner+"|" + tsetId + "|" 
							+ usqlCustRef +"|"	+usqlRs.getString("ADDDT")+"|"+usqlRs.getString("ADDTM"));
				// Flushing after each queue row keeps the file complete up to the last row handled
				// if the scan later fails.
				bWriter.flush();
				
			}
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}finally
		{
			try
			{
				FenvatraFunctions.closeObject(destPstmt);
				FenvatraFunctions.closeObject(updatePstmt);
				FenvatraFunctions.closeObject(sourcePstmt);
				FenvatraFunctions.closeObject(usqlConn);
				FenvatraFunctions.closeObject(derbyConn);
				FenvatraFunctions.closeObject(bWriter);
			}catch(Exception ex)
			{ex.printStackTrace();}
		}
	}
	
	/**
	 * Loads JDBC settings from a properties file and selects the EI_CONTROL_ST rows processed
	 * between the two dates, ordered by DOC_CNTRL_NUM. Exceptions are thrown to the caller, and
	 * the statement and connection are closed in finally.
	 */
	public static void checkControlNums(String propFile, String startDate, String endDate) throws Exception
	{
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Properties prop = new Properties();
		// The dates must be given as digits in year, month, day order with no separators. A string
		// that does not parse throws ParseException.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyMMdd");
		try
		{
			prop.load(new FileInputStream(propFile));
			Class.forName(prop.getProperty("className"));
			 // The file must provide className, dbUrl, dbUser and dbPassword. A missing className
			 // makes Class.forName throw on null.
			 conn = DriverManager.getConnection(prop.getProperty("dbUrl"), prop.getProperty("dbUser"), prop.getProperty("dbPassword"));
			pstmt = conn.prepareStatement("SELECT * FROM EI_CONTROL_ST WHERE PROCESSED_DATE >= ? AND PROCESSED_DATE <= ? ORDER BY DOC_CNTRL_NUM");
			pstmt.setDate(1, new Date(sdf.parse(startDate).getTime()));
			pstmt.setDate(2, new Date(sdf.parse(endDate).getTime()));
			// The rows are only iterated; nothing is read from them.
			rs = pstmt.executeQuery();
			while(rs.next())
			{
			}
		}finally
		{
			FenvatraFunctions.closeObject(pstmt);
			FenvatraFunctions.closeObject(conn);
		}
	}

	/**
	 * Returns SUM(CARAMT) as a string over the same ARINVD filter the comparison scans use. It
	 * returns null if the query fails or no rows match, since SUM over no rows is SQL NULL.
	 */
	public static String calculateTFMWeeklyTotal(String startDate, String endDate)
	{
		PreparedStatement statement = null;
		ResultSet rs = null;
		String retVal = null;
		try{
			// The fixed filter values are written into the SQL here, whereas the other ARINVD
			// queries bind them as parameters; only the two dates are bound.
			String totalQuery = "SELECT SUM(CARAMT) FROM ARINVD WHERE LOC = '077' AND EFFDT >= ? AND EFFDT <= ? AND BILLTO = 'TFM' AND INVDTP <> 'M' ";
		 statement = usqlCon.prepareStatement(totalQuery);
		statement.setString(1, startDate);
		statement.setString(2, endDate);
		rs = statement.executeQuery();
		// getString keeps the database's own decimal text, so the total is not rounded through a
		// double.
		if(rs.next())
			retVal = rs.getString(1);
		}
		catch(SQLException e)
		{
			logger.error("Error in calculating weekly total", e);
		}
		finally
		{
			if(rs != null)
			{
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if(statement != null)
			{
				try {
					statement.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		logger.debug(retVal);
		return retVal;
	}
	
	/**
	 * Returns three labelled lines giving the sum of positive CASES, the sum of negative CASES and
	 * the overall sum for batch invdKey. For lines of 10, -3 and 5 cases, it reports 15.0 shipped,
	 * -3.0 credits and 12.0 total.
	 */
	public static String calculateTFMCaseTotals(int invdKey)
	{
		ResultSet rsShipped = null;
		ResultSet rsCredited = null;
		ResultSet rsTotal = null;
		PreparedStatement stmtShipped = null;
		PreparedStatement stmtCredited = null;
		PreparedStatement stmtTotal = null;
		String retVal="";
		// The three sums are run as separate queries. Lines with CASES equal to 0 fall into
		// neither the shipped nor the credited query, and they add nothing to the total.
		String queryShipped = "select sum(CASES) from TFM_INVD_Data AS INVD where INVD.DLH_BatchID = ? and INVD.CASES > 0";
		String queryCredited = "select sum(CASES) from TFM_INVD_Data AS INVD where INVD.DLH_BatchID = ? and INVD.CASES < 0";
		String queryTotal = "select sum(CASES) from TFM_INVD_Data AS INVD where INVD.DLH_BatchID = ?";
		try
		{
			stmtShipped = dbCon.prepareStatement(queryShipped);
			stmtCredited = dbCon.prepareStatement(queryCredited);
			stmtTotal = dbCon.prepareStatement(queryTotal);
			
			stmtShipped.setInt(1,invdKey);
			stmtCredited.setInt(1,invdKey);
			stmtTotal.setInt(1,invdKey);
			
			rsShipped = stmtShipped.executeQuery();
			// When no line qualifies, the SUM is SQL NULL and getDouble reads it as 0.0, so each
			// label always appears with a number.
			if(rsShipped.next())
			{
				retVal+=("Cases Shipped: ");
				retVal+=(rsShipped.getDouble(1));
			}
			
			rsCredited = stmtCredited.executeQuery();
			if(rsCredited.next())
			{	
				retVal+=("\nCase Credits: ");
				retVal+=(rsCredited.getDouble(1));
			}
			
			rsTotal = stmtTotal.executeQuery();
			if(rsTotal.next())
			{
				retVal+=("\nCase Total: ");
				retVal+=(rsTotal.getDouble(1));
			}
		}catch(SQLException e)
		{
			logger.error("Error in calculateTFMCaseTotal.", e);
		}finally
		{
			if(rsShipped != null)
			{
				try {
					rsShipped.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if(rsCredited != null)
			{
				try {
					rsCredited.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if(rsTotal != null)
			{
				try {
					rsTotal.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if(stmtShipped != null)
			{
				try {
					stmtShipped.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if(stmtCredited != null)
			{
				try {
					stmtCredited.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if(stmtTotal != null)
			{
				try {
					stmtTotal.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		logger.debug(retVal);
		return retVal;
	}
	
	/**
	 * Command-line entry point, running the tracking comparison.
	 */
	public static void main(String[] args)
	{
		
		
		// Two arguments are read first, so starting with fewer than two throws before any
		// comparison runs.
		String startDate=args[0];
		String endDate=args[1];
		
		try{
			// compareOrlToTracking reads no dates, so the run covers every pending queue row at
			// location 071.
			compareOrlToTracking();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
