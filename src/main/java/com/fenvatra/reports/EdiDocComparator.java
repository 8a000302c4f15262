/*
 * Reports outbound V4 EDI rows for one location that have no staged order header. connect must run
 * first; runOBStageComparison then probes the staging table once per V4 row and closes both
 * connections; staticRunOBStage chains the two and prints the report; and main repeats this for a
 * fixed list of locations.
 */
package com.fenvatra.reports;

import com.fenvatra.extol.bps.FenvatraFunctions;
import com.fenvatra.util.DBConnection;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Compares the outbound EDI documents in the V4 EITHDR and EITDOC tables
 * with the staged order headers
 *
 */
public class EdiDocComparator{
	/**
	 * The left outer join keeps headers that have no EITDOC row, and their document fields then
	 * come back null; only direction 'O' rows from the start date onward are read.
	 */
	public static final String SELECT_V4_OUT_EDI_SQL= "SELECT HDR.PARTNER, HDR.ADDDT, HDR.ADDTM,  " +
			"HDR.TRANCNT, HDR.THDRKEY, DOC.DCTLNO, DOC.TSETID, DOC.TRANID, HDR.THDRSTAT FROM EITHDR " +
			"HDR left outer JOIN EITDOC DOC ON HDR.THDRKEY = DOC.THDRKEY WHERE  HDR.LOC = ? and " +
			"HDR.ADDDT >= ? and HDR.EIDEST = 'O' order by ADDDT, ADDTM, HDR.THDRKEY, DOCID";

	/**
	 * Parameters are location, partner, set id and control number; the caller treats more than one
	 * matching row as an error.
	 */
	public static final String SELECT_STAGE_SPECIFIC_EDI_SQL = "SELECT * FROM FENVATRA.\"ORH_OrderHeader\" " + 
						"where \"Location\" = ? and \"Partner\" = ?  and \"SetID\" = ? and  DOC_CNTRL_NUM = ?";

	public static final String EMAIL_SUBJECT = "EDI Comparison Report";
	private static final Logger logger = Logger.getLogger(EdiDocComparator.class);
	
	private Connection v4Conn;
	private Connection dbConn;
	
	public void connect(String propertiesFile, String v4Loc) throws Exception{
		DBConnection db = new DBConnection();
		// One helper is reused for both connections: its prefixes are set before each load, and
		// the second pair replaces the first, so moving either connect call would pick up the
		// other connection's settings.
		db.setPropertyPrefix(v4Loc + ".");
		db.setDefaultPropertyPrefix("v4.");
		db.load(propertiesFile);
		this.v4Conn = db.connect();

		db.setPropertyPrefix("");
		db.setDefaultPropertyPrefix("db.");
		db.load(propertiesFile);
		this.dbConn = db.connect();
		
	}
	

	/**
	 * Both connections are closed in the finally block, so connect must be called again before
	 * another run; the result holds one tab-separated line per unmatched V4 row.
	 */
	public String runOBStageComparison(String loc, String startDate) throws Exception{

		PreparedStatement dbPstmt = null;
		PreparedStatement v4Pstmt = null;

		StringBuilder output = new StringBuilder();		

		ResultSet v4Rs = null;
		ResultSet dbRs = null;

		String date;
		String time;
		String partner;
		String tsetid;
		String docCntrlNum;
		StringBuilder msg;
		String tranid;
		String thdrKey;
		String thdrStat;
		
		try{
			dbPstmt = dbConn.prepareStatement(SELECT_STAGE_SPECIFIC_EDI_SQL);
			v4Pstmt = v4Conn.prepareStatement(SELECT_V4_OUT_EDI_SQL);
			v4Pstmt.setString(1, loc);
			v4Pstmt.setString(2, startDate);

			v4Rs = v4Pstmt.executeQuery();
			

			
			while (v4Rs.next()){
				
				partner = v4Rs.getString("PARTNER");
				tsetid = v4Rs.getString("TSETID");
				docCntrlNum = v4Rs.getString("DCTLNO");
				// A missing or blank control number, as from a header without documents, is looked
				// up as "0".
				docCntrlNum = (docCntrlNum == null || docCntrlNum.trim().length() == 0 ? "0" : docCntrlNum);
				date = v4Rs.getString("ADDDT");
				time = v4Rs.getString("ADDTM");
				tranid = v4Rs.getString("TRANID");
				thdrKey = v4Rs.getString("THDRKEY");
				thdrStat = v4Rs.getString("THDRSTAT");
				
				//Poll the db

				dbPstmt.setString(1, loc);
				dbPstmt.setString(2, partner);
				dbPstmt.setString(3, tsetid);
				dbPstmt.setString(4, docCntrlNum);
				
				dbRs = dbPstmt.executeQuery();
				
				msg = new StringBuilder().append(loc).append("\t").append(partner).append("\t").append(tsetid).append("\t").
				append(docCntrlNum).append("\t").append(date).append("\t").append(time).append("\t").append(tranid).
				append("\t").append(thdrKey).append("\t").append(thdrStat);
				
				
				// A single match is only logged; a second row throws and aborts the whole run.
				if (dbRs.next()){
					if (logger.isDebugEnabled())
						logger.debug(msg.insert(0, "Match found for\t").toString());

					if (dbRs.next()){
						throw new Exception(msg.insert(0, "Duplicate rec for\t").toString());
					}
					
				}else{
					//Record the misses for the report
					output.append(msg).append("\n");	
					
					// The report line is appended before the prefix is inserted, because insert
					// changes msg itself.
					if (logger.isDebugEnabled())
					logger.debug(msg.insert(0, "No match for\t").toString());
				}
				
				// Each per-row result set is closed before the statement is reused for the next
				// row.
				FenvatraFunctions.closeObject(dbRs);	
				
					
			}
		}finally{
			FenvatraFunctions.closeObject(dbPstmt);
			FenvatraFunctions.closeObject(v4Pstmt);
			FenvatraFunctions.closeObject(v4Rs);
			FenvatraFunctions.closeObject(this.v4Conn);
			FenvatraFunctions.closeObject(this.dbConn);
		}
		
		return output.toString();
	}

	public static void staticRunOBStage(String propertiesFile, String v4Loc, String fromDate) throws Exception{

		EdiDocComparator ec = null;
		try{
			ec = new EdiDocComparator();

			ec.connect(propertiesFile, v4Loc);

			String results = ec.runOBStageComparison(v4Loc, fromDate);

			Properties p = new Properties();
			
			FileInputStream fis = new FileInputStream(propertiesFile);
			p.load(fis);
			fis.close();

			System.out.println(results);
			

		}catch (Exception ex){
			logger.error(ex);
			throw ex;
		}
		
	}
	
	
	public static void main(String[] args) {
		PropertyConfigurator.configure("logger.properties");
		
        long start = System.currentTimeMillis(); 
		try{
			
			String[] locs = new String[]{"042", "048", "063", "065", "071", "073", "075", "077"};	
			// Uses args[0] as the properties file and args[2] as the start date; any failure ends
			// the loop and skips the remaining locations.
			for (String s: locs){
				System.out.println("******" + s);
				staticRunOBStage(args[0], s, args[2]);
			}

		
		}catch (Throwable e){
			e.printStackTrace();
			
		}
		
        long end = System.currentTimeMillis();	
        // Prints the elapsed time in seconds; for example, 2500 ms prints 2.5.
        System.out.println((end-start)/1000.0);		
	}
}
