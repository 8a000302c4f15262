/*
 * Reports warehouse pick records that conflict with a RES status on inbound EDI detail. It takes a
 * start and end date string and selects the matching case picks from the warehouse database. For
 * each pick it queries the EDI database for the latest inbound detail with the same item and lot
 * that was processed at or before the pick's start time. It prints a tab-separated row only when
 * that detail's status is RES, then prints the totals and the elapsed time.
 */
package com.fenvatra.util.nestle;

import com.fenvatra.extol.FenvatraEbiActions;
import com.fenvatra.extol.bps.FenvatraFunctions;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lists Nestle picks whose most recent inbound EDI detail for the same product and batch
 * has status RES.
 *
 */
public class RestrictedChecker {

	/**
	 * args[0] and args[1] are bound straight to the BEGDATE bounds, so they must be in the format
	 * that column compares in.
	 */
	public static void main(String[] args){

		Connection usql = null;
		PreparedStatement uPstmt = null;
		Connection mysql = null;
		PreparedStatement mpstmt = null;

		long start = System.currentTimeMillis();
		String startDate = args[0];
		String endDate = args[1];


		StringBuilder sb = new StringBuilder();


		try{
			Class.forName("jdbc.transoft.Driver");

			usql = DriverManager.getConnection("jdbc:transoft://warehouse-db.example:7000/LYN.udd","","");


			// With the LEFT OUTER JOIN and the TCM203.LOC IS NULL test, only picks with no
			// matching TCM203 row are kept.
			uPstmt = usql.prepareStatement("select T.ITEM, T.PCKJOB, T.FORDER, T.LOT, T.LINE, " +
					"T.BEGDATE, T.BEGTIME, T.ENDDATE, T.ENDTIME, T.PID, " + 
					"P.C_LOT, O.CUSTGRD, T.CYCLE from " + 
					"TCM211 T INNER JOIN PID600 P ON T.PID = P.PAL_ID " + 
					"INNER JOIN OEEODT O ON T.FORDER = O.FORDER AND T.LINE = O.LINENO " + 
					"LEFT OUTER JOIN TCM203 ON T.LOC = TCM203.LOC AND T.FORDER = TCM203.FORDER AND T.LINE = TCM203.LINE AND T.PID = TCM203.PAL_ID " + 
					"WHERE T.LOC = '042' AND T.UOM = 'CS' AND T.BEGDATE  >= ? AND T.BEGDATE  <= ? " + 
					" and T.STORACCT = 'NESTLE' and TCM203.LOC IS NULL ");
			
			
			Class.forName("com.mysql.jdbc.Driver");

			// The system properties restricted.mysql.url, .user and .password point a run at another server.
			mysql = DriverManager.getConnection(System.getProperty("restricted.mysql.url", "jdbc:mysql://edi-db.example:3306/FENVATRA"),
					System.getProperty("restricted.mysql.user", "db_user"), System.getProperty("restricted.mysql.password", "PASSWORD"));


			// The rows are ordered newest first, so the first row is the most recent detail that
			// is not later than the pick time.
			mpstmt = mysql.prepareStatement("SELECT ECI.PROCESSED_DATETIME, ECI.INTCHG_DATETIME, D.* FROM EI_CONTROL_DETAIL D " + 
					"INNER JOIN EI_CONTROL_XREF XREF ON D.XREF_REC_ID = XREF.XREF_ID INNER JOIN EI_CONTROL_ST ECS ON XREF.ST_REC_ID = ECS.ST_REC_ID " + 
					"INNER JOIN EI_CONTROL_GS ECG ON ECS.GS_REC_ID = ECG.GS_REC_ID INNER JOIN EI_CONTROL_ISA ECI " + 
					"ON ECG.ISA_REC_ID = ECI.ISA_REC_ID " + 
					"WHERE PRODUCT = ? AND BATCH = ? AND PARTKEY = 84 AND XREF.DIRECTION = 'I'"+
					" and ECI.PROCESSED_DATETIME <= ?" + 
					"order by ECI.PROCESSED_DATETIME DESC");

			uPstmt.setString(1, startDate);
			uPstmt.setString(2, endDate);

			ResultSet urs = uPstmt.executeQuery();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddHHmmss");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
			System.out.println("EDI_TIME\tpickjob_time\tint_date\torder\tlot\tpickjob\tline\tpid\tbatch\tproduct\tedi_status\tcustgrade\tcycle");
			int count= 0;
			int noMatch = 0;
			while(urs.next()){
				mpstmt.setString(1, urs.getString("ITEM"));
				mpstmt.setString(2, urs.getString("C_LOT"));


				// values[0] is appended to BEGDATE and parsed as yyyy-MM-ddHHmmss, so it must be
				// six digits; a BEGTIME of 93015 has to arrive as 093015.
				String tmp = Integer.toString(urs.getInt("BEGTIME"));
				String pjn = urs.getString("PCKJOB");
				Object[] values = {null,tmp,"0",true,new Integer(6)};
				FenvatraEbiActions.padValues(values, null, null);

				Date date = sdf.parse(urs.getString("BEGDATE") + values[0]);
				mpstmt.setTimestamp(3, new Timestamp(date.getTime()));

				ResultSet mrs= mpstmt.executeQuery();
				// Only the latest row is checked: a latest status other than RES is skipped
				// without counting, and no row at all adds to noMatch.
				if(mrs.next()){

					if("RES".equalsIgnoreCase(mrs.getString("STATUS"))){
						count++;
						Date ediDate = new Date(mrs.getTimestamp("PROCESSED_DATETIME").getTime());
						Date intDate = new Date(mrs.getTimestamp("INTCHG_DATETIME").getTime());
						String grade = urs.getString("CUSTGRD");

						System.out.println(sdf2.format(ediDate) + "\t" + sdf2.format(date) + "\t" + sdf2.format(intDate) + "\t" + urs.getInt("FORDER") + "\t" + urs.getString("LOT")  +
								"\t" + urs.getString("PCKJOB") + "\t" + urs.getInt("LINE") + "\t" +  urs.getString("PID") + "\t" + mrs.getString("BATCH") + "\t" +
								mrs.getString("PRODUCT") + "\t" + mrs.getString("STATUS") + "\t" + grade + "\t" + urs.getString("CYCLE"));
					}
				}else{
					noMatch++;
				}
				// mpstmt is reused for every pick with new parameters, so each of its result sets
				// is closed inside the loop.
				mrs.close();
			}
			urs.close();
			
			
			System.out.println(count + " RES records found");
			System.out.println(noMatch + " without matches");

		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			// Closes the resources in the reverse of the order they were opened, whether or not
			// the run failed.
			FenvatraFunctions.closeObject(mpstmt);
			FenvatraFunctions.closeObject(mysql);
			
			FenvatraFunctions.closeObject(uPstmt);
			FenvatraFunctions.closeObject(usql);

		}
		long end = System.currentTimeMillis();

		// Prints the elapsed run time in seconds.
		System.out.println((end - start)/1000.00);

	}

}
