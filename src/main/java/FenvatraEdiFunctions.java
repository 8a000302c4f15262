import com.fenvatra.edi.data.EiControlDetail;
import com.fenvatra.edi.data.EiControlGs;
import com.fenvatra.edi.data.EiControlGsFa;
import com.fenvatra.edi.data.EiControlIsa;
import com.fenvatra.edi.data.EiControlSt;
import com.fenvatra.edi.data.EiControlStFa;
import com.fenvatra.edi.data.EiControlXref;
import com.fenvatra.extol.bps.FenvatraFunctions;
import com.fenvatra.util.DBConnection;
import com.fenvatra.util.OneToManyHash;
import com.extol.businessprocess.ArrayWrapper;
import com.extol.storage.StorageBroker;
import com.extol.storage.StorageID;
import com.extol.transformationrules.ContextPoint2;
import com.transoft.cfa.CFAException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import services.FenvatraEDIApplication;
import services.EDICallService;

public class FenvatraEdiFunctions 
{
	private static final int START_STATE = 0;
	private static final int IN_META_SECTION = 1;
	private static final int COUNTING_TRANSACTION = 2;
	
	private static final SimpleDateFormat isaDateFormatter = new SimpleDateFormat("yyMMdd");
	private static final SimpleDateFormat fullDateFormatter = new SimpleDateFormat("yyyyMMdd");
	
	private static final Logger logger = Logger
			.getLogger(FenvatraEdiFunctions.class);
	
	public static String callEdiFileService(String host, String port, String filePrepend, String timeout, String location, String fileName) throws CFAException, IOException, Exception
	{
		logger.info("Entered callEdiFileService");
		logger.debug("host: " + host);
		logger.debug("port: " + port);
		logger.debug("filePrepend: " + filePrepend);
		logger.debug("timeout: " + timeout);
		logger.debug("location: " + location);
		logger.debug("fileName: " + fileName);
	    FenvatraEDIApplication controller = null;
	    EDICallService service = null;

	    try 
	    {
	    	controller = new FenvatraEDIApplication();
	    	Socket sock = new Socket(host,Integer.parseInt(port));
	    	sock.setSoTimeout(Integer.parseInt(timeout));
			controller.connect(sock);
			System.out.println("connected to TCA");
	      

	      service = controller.getEDICallService();
	      service.setinFile(filePrepend + fileName.trim());
	      service.setinLoc(location);
	      service.execute();
	      System.out.println("returned from service");  
	      
	      int errorCode = service.getoutErrCode();
	      String errorMsg = service.getoutErrMsg();
	      if (errorCode != 0) 
	      {
	        throw new Exception("Error in service EDICallService: " + errorCode + " - " + errorMsg);
	      }
	      
	      logger.info("no errors returned");
	    }
	    catch (Exception ex)
	    {
	    	logger.error("Error:",ex);
	    	throw ex;
	    }
	    finally 
	    {
	      try 
	      {
	        if (service != null) service.drop();
	      } catch (Exception ex) {}
	      
	      try 
	      {
	        if (controller != null) controller.disconnect();
	      } catch (Exception ex) {}
	    }

	    return "";
	}
	
	
	public static String callEdiFileService(String host, int port, String filePrepend, int timeout, String location, String fileName) throws CFAException, IOException, Exception
	{
		
		System.out.println("host: " + host);
		System.out.println("port: " + port);
		System.out.println("filePrepend: " + filePrepend);
		System.out.println("timeout: " + timeout);
		System.out.println("location: " + location);
		System.out.println("fileName: " + fileName);
	    FenvatraEDIApplication controller = null;
	    EDICallService service = null;
	    
	    try {
	      controller = new FenvatraEDIApplication();
	      
	      Socket sock = new Socket(host, port);
	      sock.setSoTimeout(timeout);
	      controller.connect(sock);
	      System.out.println("connected to TCA");
	      

	      service = controller.getEDICallService();
	      service.setinFile(filePrepend + fileName);
	      service.setinLoc(location);
	      service.execute();
	      System.out.println("returned from service");
	      
	      int errorCode = service.getoutErrCode();
	      String errorMsg = service.getoutErrMsg();
	      if (errorCode != 0) {
	        throw new Exception("Error in service EDICallService: " + errorCode + " - " + errorMsg);
	      }
	      System.out.println("no errors returned");
	    }
	    finally {
	      try {
	        service.drop();
	      } catch (Exception ex) {}
	      

	      try
	      {
	        controller.disconnect();
	      }
	      catch (Exception ex) {}
	    }
	    
	    return "";
	}
	


	public static String getTestProdIndicator(String tradingPartner, String transactionSet, String direction)
	{
		System.err.println("!!! getTestProdIndicator - This method doesn't do anything!!!!");
		System.out.println("trading partner: " + tradingPartner);
		System.out.println("transaction set: " + transactionSet);
		System.out.println("direction: " + direction);
		return "T";
	}

	/**
	 * Returns the test/prod indicator followed by the report id
	 * @param tradingPartner
	 * @param transactionSet
	 * @param direction
	 * @param location
	 * @param dbUrl
	 * @param dbUser
	 * @param dbPassword
	 * @return
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 * @throws Exception
	 */
	public static String getTransSetFields(	String tradingPartner, String transactionSet, String direction, String location,
											String dbUrl, String dbUser, String dbPassword) throws SQLException, ClassNotFoundException, Exception
	{
		String result = "";
		logger.info("Entered getTransSetFields");
		logger.debug("trading partner: " + tradingPartner);
		logger.debug("transaction set: " + transactionSet);
		logger.debug("direction: " + direction);
		logger.debug("location: " + location);
		logger.debug("dbUrl: " + dbUrl);
		logger.debug("dbUser: " + dbUser);
		ResultSet rs = null;
	    Connection conn = null;
		PreparedStatement pstmt = null;
		
		try
		{
			String tmp;
			Class.forName("org.apache.derby.jdbc.ClientDriver");
			conn = DriverManager.getConnection(dbUrl, dbUser, dbPassword);
			String sql = "SELECT RPTID, TSTPROD FROM EI_TRADE_DOCUMENT ETD INNER JOIN EI_TRADE_ISAIDS ETI ON ETD.ISAIDKEY = ETI.ISAIDKEY INNER JOIN EI_TRADE_MASTER ETM ON ETM.PARTKEY = ETI.PARTKEY " +
						 "WHERE ETM.PARTNER = ? AND ETD.TSETID = ? AND ETD.DIRECTION = ? AND ETD.LOC = ?";
			logger.debug("sql is: " + sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tradingPartner.trim());
			pstmt.setString(2, transactionSet.trim());
			pstmt.setString(3, direction.trim());
			pstmt.setString(4, location.trim());
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				tmp = rs.getString("TSTPROD");
				tmp = tmp == null ? "T": tmp.trim();
				result = tmp;
				
				tmp = rs.getString("RPTID");
				tmp = tmp == null ? "" : tmp.trim();
				result += tmp;
			}
			else
			{
				logger.warn("No data found for: " + tradingPartner.trim() + ", " + direction.trim() + ", " + transactionSet.trim() + ", " + location.trim());
				result = "T";			
			}

			
		}
		catch (Exception ex)
		{
			logger.error("Error:", ex);
			throw ex;
		}
		finally
		{
			closeObject(rs);
			closeObject(pstmt);
			closeObject(conn);
		}
		
		logger.info("Result: " + result);

		return result;
	}
	
	/**
	 * Gets test/prod indicatory and fines report from database for given partner, transaction set, etc
	 * @param tradingPartner
	 * @param transactionSet
	 * @param direction
	 * @param location
	 * @param connPropFile
	 * @return - array with indexes mapping as follows:
	 * 			 0 - test/prod indicator
	 * 			 1 - findes report name
	 * 			 2 - second part of the report id (after "|")
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 * @throws Exception
	 */
	public static ArrayWrapper getTransSetFields(	String tradingPartner, String transactionSet, String direction, String location,
													String connPropFile) throws SQLException, ClassNotFoundException, Exception
	{
		String[] results = {"T", "", "" };
		logger.info("Entered getTransSetFields");
		logger.debug("trading partner: " + tradingPartner);
		logger.debug("transaction set: " + transactionSet);
		logger.debug("direction: " + direction);
		logger.debug("location: " + location);
		ResultSet rs = null;
	    Connection conn = null;
		PreparedStatement pstmt = null;
		
		try
		{
			String tmp;
			DBConnection db = new DBConnection();
			db.load(connPropFile);
			conn = db.connect();
			String sql = "SELECT RPTID, TSTPROD FROM EI_TRADE_DOCUMENT ETD INNER JOIN EI_TRADE_ISAIDS ETI ON ETD.ISAIDKEY = ETI.ISAIDKEY INNER JOIN EI_TRADE_MASTER ETM ON ETM.PARTKEY = ETI.PARTKEY " +
						 "WHERE ETM.PARTNER = ? AND ETD.TSETID = ? AND ETD.DIRECTION = ? AND ETD.LOC = ?";
			logger.debug("sql is: " + sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tradingPartner.trim());
			pstmt.setString(2, transactionSet.trim());
			pstmt.setString(3, direction.trim());
			pstmt.setString(4, location.trim());
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				tmp = rs.getString("TSTPROD");
				tmp = tmp == null ? "T": tmp.trim();
				results[0] = tmp;
				
				tmp = rs.getString("RPTID");
				tmp = tmp == null ? "" : tmp.trim();
				String[] rptName = tmp.split("\\|");
				if (rptName.length > 0)
				{
					results[1] = rptName[0];
					if (rptName.length > 1)
						results[2] = rptName[1];
				}
			}
			else
				logger.warn("getTransSetFields: No data found for: " + tradingPartner.trim() + ", " + direction.trim() + ", " + transactionSet.trim() + ", " + location.trim());

		}
		catch (Exception ex)
		{
			logger.error("Error:", ex);
			throw ex;
		}
		finally
		{
			closeObject(rs);
			closeObject(pstmt);
			closeObject(conn);
		}
		
		logger.info("Result: " + Arrays.asList(results).toString());

		return new ArrayWrapper(results);
	}
	
	/**
	 * Retrieves the value of the given field for the given entry criteria from the database.  It will return multiple values by seperating the values 
	 * with semicolons.  
	 * @param dbUrl - db url for DB connection
	 * @param dbUser - db username
	 * @param dbPassword - db password
	 * @param dbField - field of EI_TRADE_CONTACT to retrieve
	 * @return - value(s) of the field retrieved from the database (NOTE: if multiple values, they are seperated with ";")
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 * @throws Exception
	 */
	public static String getContactInfoField(	String partner, String transactionSet, String direction, String location,
												String dbUrl, String dbUser, String dbPassword, String dbField) throws SQLException, ClassNotFoundException, Exception
	{
		String result = "";
		logger.warn("Entered depracated version of getContactInfoField");
		String rptDelivery = "E";
		logger.debug("Partner: " + partner);
		logger.debug("transaction set: " + transactionSet);
		logger.debug("direction: " + direction);
		logger.debug("location: " + location);
		logger.debug("dbUrl: " + dbUrl);
		logger.debug("dbUser: " + dbUser);
		logger.debug("dbField: " + dbField);
		ResultSet rs = null;
	    Connection conn = null;
		PreparedStatement pstmt = null;
		
		try
		{
			StringBuilder sb = new StringBuilder();
			Class.forName("org.apache.derby.jdbc.ClientDriver");
			conn = DriverManager.getConnection(dbUrl.trim(), dbUser.trim(), dbPassword.trim());
			String sql = "SELECT ETC." + dbField.trim() + " FROM EI_TRADE_MASTER ETM " +
						 "INNER JOIN EI_TRADE_ISAIDS ETI ON ETM.PARTKEY = ETI.PARTKEY AND ETM. PARTNER = ? " + 
						 "INNER JOIN EI_TRADE_DOCUMENT ETD ON ETI.ISAIDKEY = ETD.ISAIDKEY " +
						 "INNER JOIN EI_TRADE_DOC_CONTACTS ETDC ON ETD.DOCUMENTKEY = ETDC.DOCUMENTKEY AND " +
						 "TSETID = ? AND  DIRECTION = ? AND LOC = ? " +
						 "INNER JOIN EI_TRADE_CONTACT ETC ON ETC.CONTACTKEY = ETDC.CONTACTKEY";
			if (rptDelivery != null && rptDelivery.trim().length() > 0)
				sql += " WHERE REPORT_DELIVERY = ? ";
						
			logger.debug("sql is: " + sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, partner.trim());
			pstmt.setString(2, transactionSet.trim());
			pstmt.setString(3, direction.trim());
			pstmt.setString(4, location.trim());
			if (rptDelivery != null && rptDelivery.trim().length() > 0)
				pstmt.setString(5, rptDelivery.trim());
			rs = pstmt.executeQuery();
			boolean hasData = false;
			while (rs.next())
			{
				hasData = true;
				String tmp = rs.getString(dbField.trim());
				if (tmp != null && tmp.trim().length() > 0)
					sb.append(tmp.trim()).append(";");
			}
			
			if (!hasData)
			{
				logger.warn("No contact data found for: [" + partner + ", " + direction + ", " + transactionSet + ", " + location + "]");
				sb.append(" ");
			}
			
			result = sb.toString().trim();
			if (result.length() > 0)
				result = result.substring(0, result.length() - 1);

			
		}
		catch (Exception ex)
		{
			logger.error("Error: ", ex);
			throw ex;
		}
		finally
		{
			closeObject(rs);
			closeObject(pstmt);
			closeObject(conn);
		}
		
		logger.info("Result: " + result);

		return result;
	}
	
	/**
	 * Gets values for given DB field from ALL values returned from matching query on database
	 * @param partner
	 * @param transactionSet
	 * @param direction
	 * @param location
	 * @param connPropFile - file to load database properties (url, driver...) from
	 * @param dbField - field to return
	 * @param rptDelivery - report delivery code to filter on (no filter if empty)
	 * @return all values for the given dbField seperated by ";"
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 * @throws Exception
	 */
	public static String getContactInfoField(	String partner, String transactionSet, String direction, String location,
												String connPropFile, String dbField, String rptDelivery) throws SQLException, ClassNotFoundException, Exception
	{
		String result = "";
		logger.info("Entered getContactInfoField");
		logger.debug("Partner: " + partner);
		logger.debug("transaction set: " + transactionSet);
		logger.debug("direction: " + direction);
		logger.debug("location: " + location);
		logger.debug("connPropFile: " + connPropFile);
		logger.debug("dbField: " + dbField);
		ResultSet rs = null;
	    Connection conn = null;
		PreparedStatement pstmt = null;
		
		try
		{
			StringBuilder sb = new StringBuilder();
			DBConnection db = new DBConnection();
			db.load(connPropFile);
			conn = db.connect();
			String sql = "SELECT ETC." + dbField.trim() + " FROM EI_TRADE_MASTER ETM " +
						 "INNER JOIN EI_TRADE_ISAIDS ETI ON ETM.PARTKEY = ETI.PARTKEY AND ETM. PARTNER = ? " + 
						 "INNER JOIN EI_TRADE_DOCUMENT ETD ON ETI.ISAIDKEY = ETD.ISAIDKEY " +
						 "INNER JOIN EI_TRADE_DOC_CONTACTS ETDC ON ETD.DOCUMENTKEY = ETDC.DOCUMENTKEY AND " +
						 "TSETID = ? AND  DIRECTION = ? AND LOC = ? " +
						 "INNER JOIN EI_TRADE_CONTACT ETC ON ETC.CONTACTKEY = ETDC.CONTACTKEY";
			if (rptDelivery != null && rptDelivery.trim().length() > 0)
				sql += " WHERE REPORT_DELIVERY = ? ";
						
			logger.debug("sql is: " + sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, partner.trim());
			pstmt.setString(2, transactionSet.trim());
			pstmt.setString(3, direction.trim());
			pstmt.setString(4, location.trim());
			if (rptDelivery != null && rptDelivery.trim().length() > 0)
				pstmt.setString(5, rptDelivery.trim());
			rs = pstmt.executeQuery();
			boolean hasData = false;
			while (rs.next())
			{
				hasData = true;
				String tmp = rs.getString(dbField.trim());
				if (tmp != null && tmp.trim().length() > 0)
					sb.append(tmp.trim()).append(";");
			}
			
			if (!hasData)
			{
				logger.warn("No contact data found for: [" + partner + ", " + direction + ", " + transactionSet + ", " + location + "]");
				sb.append(" ");
			}
			
			result = sb.toString().trim();
			if (result.length() > 0)
				result = result.substring(0, result.length() - 1);

			
		}
		catch (Exception ex)
		{
			logger.error("Error: ", ex);
			throw ex;
		}
		finally
		{
			closeObject(rs);
			closeObject(pstmt);
			closeObject(conn);
		}
		
		logger.info("Result: " + result);

		return result;
	}
	
	/**
	 * Processes the given EDI file.  
	 * @param data - String (fileName) or StorageID token to the data from the EDI file
	 * @param fileName - name of the file (only used for inserting into database/logging, doesn't effect processing)
	 * @param dbProperties - properties file for the database connection
	 * @param direction - direction of the file (expected to be "I" or "O")
	 * @param creatingProcess - name of the process creating the file
	 * @return - "|" seperated list of values specifying where to route the file to
	 * @throws Exception
	 */
	public static String processEdiFile(Object data, String fileName, String dbProperties, String direction, String creatingProcess) throws Exception
	{
		logger.info("Entered processEdiFile");
		String appCode = "";
		boolean isOutBoundFile = direction.equalsIgnoreCase("O"); //determines whether current file is an outgoing or incoming file
		boolean isAckDoc = false;
		boolean recordDetail = false; //determines if the details should be captured from the document
		int stSegmentCount = 0; //total segments processed between ST and SE at time current line processed
		int state = START_STATE;
		
		String NO_ISA_MATCH_CODE = "NONE";
		
		ArrayList<EiControlXref> xrefList = new ArrayList<EiControlXref>();
		HashMap<Integer,ArrayList<EiControlXref>> xrefHash = new HashMap<Integer,ArrayList<EiControlXref>>();
		
		ArrayList<EiControlSt> stList = new ArrayList<EiControlSt>();
		HashMap<Integer,ArrayList<EiControlSt>> stHash = new HashMap<Integer,ArrayList<EiControlSt>>();
	
		ArrayList<EiControlGs> gsList = new ArrayList<EiControlGs>();
		
		
		EiControlGs currentGs = null;
		EiControlSt currentSt = null;
		EiControlIsa currentIsa = null;
		EiControlGsFa currentGsFa = null;
		EiControlStFa currentStFa = null;
		EiControlXref currentXref = null;
		
		HashMap<String, ArrayList<EiControlGsFa>> gsFaHash = null; //<gs counter>,<st counter>
		HashMap<String, ArrayList<EiControlStFa>> stFaHash = null; //<gs counter>,<st counter>,<gs fa counter>
		
		ArrayList<EiControlGsFa> gsFaList = null; //list of gs fas for group
		ArrayList<EiControlStFa> stFaList = null; //list of st fas for group/document
		
		String elementDelim = ""; //I'm assuming the ISA element delim is the delim used throughout the doc
		BufferedReader bReader = null;
		
		Connection conn = null;
		PreparedStatement isaIdLookupPstmt = null;
		PreparedStatement insertIsaPstmt = null;
		PreparedStatement insertGsPstmt = null;
		PreparedStatement insertStPstmt = null;
		PreparedStatement insertDetailPstmt = null;
		PreparedStatement insertGsFaPstmt = null;
		PreparedStatement insertStFaPstmt = null;
		PreparedStatement queryGsRecIdPstmt = null;
		PreparedStatement queryStRecIdPstmt = null;
		PreparedStatement insertXrefPstmt = null;
		PreparedStatement queryDupeGsFaPstmt = null;
		PreparedStatement queryDupeStFaPstmt = null;
		PreparedStatement queryFaExcptnPstmt = null;
		ResultSet rs = null;
		
		ArrayList<String> destinationList = new ArrayList<String>();
		SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmm");
		SimpleDateFormat isaDateTimeFormatter = new SimpleDateFormat("yyMMddHHmm");
		
		int gsCounter = 0; //used for retrieving data from hashes
		int stCounter = 0; //used for retrieving data from hashes
		int gsFaCounter = 0; //used for retrieving data from hashes
		
		String partner = null;
		boolean isCommited = false;
		try
		{
			DBConnection dbConnection = new DBConnection();
			dbConnection.load(dbProperties);
			conn = dbConnection.connect();
			conn.setAutoCommit(false);
			isaIdLookupPstmt = conn.prepareStatement("SELECT ETI.TRANSLATOR, ETI.PARTKEY, ISAIDKEY, PARTNER FROM EI_TRADE_ISAIDS ETI INNER JOIN EI_TRADE_MASTER ETM ON ETI.PARTKEY = ETM.PARTKEY WHERE ETI.PARTNER_ISAID = ? AND ETI.FENVATRA_ISAID = ?");
			insertIsaPstmt = conn.prepareStatement(	"INSERT INTO EI_CONTROL_ISA "+
													"(PARTKEY, DIRECTION, FENVATRA_ISAID, PARTNER_ISAID, FILE_NAME, PROCESSED_DATE, PROCESSED_TIME, ISA_CNTRL_NUM, " +
													"CREATING_PROCESS, NUM_SEGMENTS, VERSION, ISAIDKEY, INTCHG_DATE, INTCHG_TIME, PROCESSED_DATETIME, INTCHG_DATETIME, " +
													"FENVATRA_QUALIFIER, PARTNER_QUALIFIER, TSTPROD) " +										
													"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",Statement.RETURN_GENERATED_KEYS);
													
			insertGsPstmt = conn.prepareStatement(	"INSERT INTO EI_CONTROL_GS (FENVATRA_GSID, PARTNER_GSID, PROCESSED_DATE, PROCESSED_TIME, STATUS, " +
					 								"VERSION, GRP_CNTRL_NUM, NUM_SEGMENTS, ISA_REC_ID, GROUP_CODE, PROCESSED_DATETIME) VALUES (?,?,?,?,?,?,?,?,?,?,?)" , Statement.RETURN_GENERATED_KEYS);

			insertStPstmt = conn.prepareStatement(	"INSERT INTO EI_CONTROL_ST (GS_REC_ID, DOC_CNTRL_NUM, PROCESSED_DATE, PROCESSED_TIME, STATUS, TSETID, " +
					 								"MSGID, NUM_SEGMENTS, PROCESSED_DATETIME, LOC, BILLABLE) VALUES (?,?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
			
			String insertGsFaSql =	"INSERT INTO EI_CONTROL_GS_FA (FA_GRP_CNTRL_NUM, FA_DOC_CNTRL_NUM, GROUP_CODE, ORIG_GRP_CNTRL_NUM, GS_ACK_CODE, " +
									"NUM_SETS_INCLUDED, NUM_SETS_RECEIVED, NUM_SETS_ACCEPTED, FA_DATE, FA_TIME, FA_RCV_DATE, FA_RCV_TIME, ORIG_GS_REC_ID, " +
									"FA_GS_REC_ID, FA_DATETIME, FA_RCV_DATETIME, DUPLICATE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			
			String insertStFaSql =	"INSERT INTO EI_CONTROL_ST_FA (GS_FA_REC_ID, ST_MSG_TYPE, ORIG_DOC_CNTRL_NUM, ST_ACK_CODE, FA_DATE, FA_TIME, " +
									"FA_RCV_DATE, FA_RCV_TIME, ST_REC_ID, FA_DATETIME, FA_RCV_DATETIME, DUPLICATE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";									
			
			String queryGsRecIdSql = 	"SELECT ECG.GS_REC_ID FROM EI_CONTROL_ISA ECI INNER JOIN EI_CONTROL_GS ECG ON ECI.ISA_REC_ID = ECG.ISA_REC_ID " +
										"WHERE DIRECTION = ? AND FENVATRA_ISAID = ? AND PARTNER_ISAID = ? AND GRP_CNTRL_NUM = ? AND " +
										"FENVATRA_GSID = ? AND PARTNER_GSID = ? AND GROUP_CODE = ? ";
			
			
			String queryStRecIdSql = 	"SELECT ECS.ST_REC_ID FROM EI_CONTROL_ISA ECI INNER JOIN EI_CONTROL_GS ECG ON ECI.ISA_REC_ID = ECG.ISA_REC_ID " +
										"INNER JOIN EI_CONTROL_ST ECS ON ECG.GS_REC_ID = ECS.GS_REC_ID " +
										"WHERE DIRECTION = ? AND FENVATRA_ISAID = ? AND PARTNER_ISAID = ? AND GRP_CNTRL_NUM = ? AND " +
										"FENVATRA_GSID = ? AND PARTNER_GSID = ? AND GROUP_CODE = ? AND MSGID = ? AND DOC_CNTRL_NUM = ?";
			
			String queryFaExcptnSql = "SELECT * FROM EI_TRADE_FA_EXCEPTIONS WHERE DIRECTION = ? AND FA_ISAIDKEY = ? AND FA_FENVATRA_GS = ? AND FA_PARTNER_GS = ?";
			
			String insertXrefSql = 	"INSERT INTO EI_CONTROL_XREF " +
									"(CNTRL,GRPCNTRL,DOCCNTRL,PARTNER,LOC,REFID,PO,DOCNO,PRONO,PURPCD,TSETID,DIRECTION,REQUESTED_SHIP_DATE," +
									"DUE_DATE,ARRIVE_DATE,MSGID,ST_REC_ID,SHIP_FROM_ID,SHIP_TO_ID,BILL_TO_ID,VENDOR_ID,DEPOSITOR_ID, PO_DATE," +
									" SHIP_DATE, DEPOSITOR_NUM, WAREHOUSE_NUM, STATUS_CODE, TOTAL_AMOUNT, TOTAL_UNITS, TOTAL_UNITS_UOM, TOTAL_WEIGHT, " +
									"TOTAL_WEIGHT_UOM, FENVATRA_NUM, XREF_STATUS, CALC_TOTAL_AMT) " +
									"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			
			String insertDetailSql = 	"INSERT INTO EI_CONTROL_DETAIL (XREF_REC_ID, BATCH, PRODUCT, QUANTITY, STATUS, TYPE_CODE, PALLET) " +
										"VALUES (?,?,?,?,?,?,?)";
			
			String queryDupeGsFaSql = "SELECT GS_FA_REC_ID FROM EI_CONTROL_GS_FA WHERE ORIG_GS_REC_ID = ?";
			
			String queryDupeStFaSql = "SELECT ST_FA_REC_ID FROM EI_CONTROL_ST_FA WHERE ST_REC_ID = ?";
			
			if (data.getClass() == String.class)
				bReader = new BufferedReader(new FileReader((String) data));
			else if (data.getClass() == StorageID.class)
				bReader = new BufferedReader(new InputStreamReader(StorageBroker.getInputStream(((StorageID) data).getId())));
			else
				throw new Exception("Unsupported data class: " + data.getClass());
			
			String line = null;
			StringBuffer sb = new StringBuffer();
			
			int delimiter = -1;
			int myChar = bReader.read();
			int position = 1;
			
			//just in case there is anything before the ISA, chew it up
			while ((char) myChar != 'I' && myChar != -1)
				myChar = bReader.read();
			
			if (myChar == -1) //this means we read the whole file and found NO ISA segment
				throw new Exception("Read file and could not find start of ISA in file " + fileName);
			
			//now get first line
			while (position < 106 && myChar != -1)
			{
				if (myChar != '\n' && myChar != '\r')
				{
					sb.append((char) myChar);
					++position;
				}
				
				myChar = bReader.read(); //read the next character even if it's \n in order to eat EOL character
			}
				
			if (myChar == -1 && sb.toString().trim().length() == 0)
				line = null;
			else
			{
				line = sb.toString().trim() + (char) myChar; //add terminating character to end of line
				
				//check that this is actually an ISA segment to do these final steps
				if (line.length() != 106)
				{
					Exception ex = new Exception("Malformed ISA segment: \"" + line + "\" in file " + fileName);
					throw ex;
				}
				
				delimiter = line.charAt(105);
			}
			
			while (line != null)
			{
				//remove delimiter if it's at the end of the line
				if (line.charAt(line.length() - 1) == (char) delimiter)
					line = line.substring(0, line.length() - 1);
				
				switch (state)
				{
					case START_STATE:
					{
						if (line.startsWith("ISA")) //this is the first
						{
							partner = "";
							currentIsa = new EiControlIsa();
							currentIsa.setNumSegments(1);
							elementDelim = line.substring(3,4);
								
							//check whether ISA is well formed (segment terminator already removed)
							if (	line.length() != 105 || 
									line.charAt(3) != line.charAt(6) || 
									line.charAt(3) != line.charAt(17) ||
									line.charAt(3) != line.charAt(20))
							{
								Exception ex = new Exception("Malformed ISA segment: \"" + line + "\" in file " + fileName);
								throw ex;
							} // end if ISA is not well formed		

							//take care of regex in string split below
							if (elementDelim.matches("\\p{Punct}"))
								elementDelim = "\\" + elementDelim;
							
							String[] elements = line.split(elementDelim);
							//need to do some reverse logic for outbound ISAs since they aren't entered in Fenvatra/Partner order
							currentIsa.setFenvatraIsaId(isOutBoundFile ? elements[6]  : elements[8]);
							currentIsa.setFenvatraQualifier(isOutBoundFile ? elements[5]  : elements[7]); 
							currentIsa.setPartnerIsaId(isOutBoundFile ? elements[8] :  elements[6]);
							currentIsa.setPartnerQualifier(isOutBoundFile ? elements[7] : elements[5]);
							currentIsa.setDirection(direction.toUpperCase());
							currentIsa.setFileName(fileName);
							currentIsa.setTestProd(elements[15]);
							currentIsa.setVersion(elements[12]);
							currentIsa.setIsaCntrlNum(Integer.parseInt(elements[13]));
							currentIsa.setProcessedDate(new Date(System.currentTimeMillis()));
							currentIsa.setProcessedTime(new Time(System.currentTimeMillis()));
							currentIsa.setProcessedDateTime(new Timestamp(System.currentTimeMillis()));
							currentIsa.setCreatingProcess(creatingProcess);	
							currentIsa.setInterchangeDate(new Date(isaDateFormatter.parse(elements[9]).getTime()));
							currentIsa.setInterchangeTime(new Time(timeFormatter.parse(elements[10]).getTime()));
							currentIsa.setInterchangeDateTime(new Timestamp(isaDateTimeFormatter.parse(elements[9] + elements[10]).getTime()));
						
							
							isaIdLookupPstmt.setString(1,currentIsa.getPartnerIsaId());
							isaIdLookupPstmt.setString(2,currentIsa.getFenvatraIsaId());
							rs = isaIdLookupPstmt.executeQuery();
							String tmp = null;
							int numUniqueMatches = 0;
							HashMap<String,String> partkeyHash = new HashMap<String,String>();

							while(rs.next())
							{
								int partkey = rs.getInt("PARTKEY");
								if (!partkeyHash.containsKey(partkey + "")) //have to use Strings to check uniqueness of Integers
								{
									partkeyHash.put(partkey + "", partkey + "");
									++numUniqueMatches;
								}
								
								if (numUniqueMatches == 1) //set partkey ONLY IF there is 1 to avoid setting partkey and isaIdKey for invalid ISA ids
								{
									currentIsa.setPartkey(partkey);
									currentIsa.setIsaidKey(rs.getInt("ISAIDKEY"));
									partner = rs.getString("PARTNER");
								}

								tmp = rs.getString("TRANSLATOR");
								tmp = tmp == null ? "": tmp.trim();
								
								if (!destinationList.contains(tmp))
									destinationList.add(tmp.trim());
								
							}
							
							if (numUniqueMatches == 0)
							{
								currentIsa.setPartkey(0);
								currentIsa.setIsaidKey(0);
								partner = "";
								if (!destinationList.contains(NO_ISA_MATCH_CODE))
									destinationList.add(NO_ISA_MATCH_CODE);
								
								logger.error("No match for partner - fenvatra isa combination: " + currentIsa.getPartnerIsaId().trim() + " - " + currentIsa.getFenvatraIsaId().trim() + " in file " + fileName);
							}
							else if (numUniqueMatches > 1)
							{
								logger.warn("Multiple partkeys match ISA partner - fenvatra isa combination: " + currentIsa.getPartnerIsaId().trim() + " - " + currentIsa.getFenvatraIsaId().trim() + " in file " + fileName);
								currentIsa.setPartkey(0);
								currentIsa.setIsaidKey(0);
								partner = "";
							}

							
							rs.close();
							rs = null;
							
							state = IN_META_SECTION;
						}
						else //neither started properly nor is a continuation of previous ISA
						{
							Exception ex = new Exception("Unexpected starting line: \"" + line + "\" in file " + fileName);
							throw ex;
						}
						
						break;
					} // end case START_STATE
					
					case IN_META_SECTION:
					{
						
						if (line.startsWith("GS") ) //in case there is file with multiple groups
						{
							String[] elements = line.split(elementDelim);
							currentGs = new EiControlGs();
							currentGs.setNumSegments(1);
							//need to do some reverse logic for outbound GS's since they aren't entered in Fenvatra/Partner order
							currentGs.setFenvatraGsId(isOutBoundFile ? elements[2] : elements[3]);
							currentGs.setPartnerGsId(isOutBoundFile ? elements[3] : elements[2]);
							currentGs.setGrpCntrlNum(Integer.parseInt(elements[6].trim()));
							currentGs.setVersion(elements[8]);			
							currentGs.setProcessedDate(new Date(System.currentTimeMillis()));
							currentGs.setProcessedTime(new Time(System.currentTimeMillis()));	
							currentGs.setGroupCode(elements[1]); //not null column							
							currentGs.setProcessedDateTime(new Timestamp(System.currentTimeMillis()));	
						}
						else if (line.startsWith("GE") )
						{
							currentGs.setNumSegments(currentGs.getNumSegments() + 1);
							currentIsa.setNumSegments(currentIsa.getNumSegments() + currentGs.getNumSegments());
							gsList.add(currentGs);
							stHash.put(new Integer(gsCounter), stList);
							stList = new ArrayList<EiControlSt>();
							
							xrefHash.put(new Integer(gsCounter), xrefList);
							xrefList = new ArrayList<EiControlXref>();
							
							++gsCounter;
							stCounter = 0;
						}
						else if (line.startsWith("ST"))
						{
							stSegmentCount = 1;	//initialize count of segments				
							currentSt = new EiControlSt();
							currentSt.setMsgId(line.substring(3,6));
							logger.debug("Recording " + currentSt.getMsgId());
							String[] elements = line.split(elementDelim);
							
							isAckDoc = elements[1].equals("997");
							recordDetail = elements[1].equals("947");
							if (elements[1].equals("875") || elements[1].equals("945") || elements[1].equals("944") ||
								elements[1].equals("943") || elements[1].equals("856") || elements[1].equals("850") || 
								elements[1].equals("810") || elements[1].equals("880") || elements[1].equals("940") ||
								elements[1].equals("947")
								)
							{	
								currentXref = new EiControlXref();
								currentXref.setMsgId(elements[1]);
								if (recordDetail)
								{
									currentXref.setDetails(new ArrayList<EiControlDetail>());
									if (insertDetailPstmt == null)
										insertDetailPstmt = conn.prepareStatement(insertDetailSql, Statement.RETURN_GENERATED_KEYS);
								}
								
								if (insertXrefPstmt == null)
									insertXrefPstmt = conn.prepareStatement(insertXrefSql, Statement.RETURN_GENERATED_KEYS);								
							}
							else
								currentXref = null;
							
							currentSt.setProcessedDate(new Date(System.currentTimeMillis()));
							currentSt.setDocCntrlNum(Integer.parseInt(elements[2]));
							currentSt.setProcessedTime(new Time(System.currentTimeMillis()));
							currentSt.setProcessedDateTime(new Timestamp(System.currentTimeMillis()));
							currentSt.setBillable("Y"); //default...sometimes set to NO if found during processing
							
							if (currentSt.getMsgId().equals("997"))
							{
								if (insertGsFaPstmt == null)
									insertGsFaPstmt = conn.prepareStatement(insertGsFaSql, Statement.RETURN_GENERATED_KEYS);
								
								if (insertStFaPstmt == null)
									insertStFaPstmt = conn.prepareStatement(insertStFaSql, Statement.RETURN_GENERATED_KEYS);
								
								if (queryGsRecIdPstmt == null)
									queryGsRecIdPstmt = conn.prepareStatement(queryGsRecIdSql);
								
								if (queryStRecIdPstmt == null)
									queryStRecIdPstmt = conn.prepareStatement(queryStRecIdSql);
								
								if (queryDupeGsFaPstmt == null)
									queryDupeGsFaPstmt = conn.prepareStatement(queryDupeGsFaSql);
								
								if (queryDupeStFaPstmt == null)
									queryDupeStFaPstmt = conn.prepareStatement(queryDupeStFaSql);
								
								if (stFaList == null)
									stFaList = new ArrayList<EiControlStFa>();
								
								if ( gsFaList == null)
									gsFaList = new ArrayList<EiControlGsFa>();
								
								if (gsFaHash == null)
									gsFaHash = new HashMap<String,ArrayList<EiControlGsFa>>();
								
								if (stFaHash == null)
									stFaHash = new HashMap<String,ArrayList<EiControlStFa>>();
							}
							
							state = COUNTING_TRANSACTION;
						}
						else if (line.startsWith("IEA")) //end of interchange, write everything collected to the database
						{
							currentIsa.setNumSegments(currentIsa.getNumSegments() + 1);
							state = START_STATE;
							long isaKey = 0;
							long gsKey = 0;
							
							insertIsaPstmt.setInt(1,currentIsa.getPartkey());
							insertIsaPstmt.setString(2,currentIsa.getDirection());
							insertIsaPstmt.setString(3,currentIsa.getFenvatraIsaId());
							insertIsaPstmt.setString(4,currentIsa.getPartnerIsaId());
							insertIsaPstmt.setString(5,currentIsa.getFileName());
							insertIsaPstmt.setDate(6,currentIsa.getProcessedDate());
							insertIsaPstmt.setTime(7,currentIsa.getProcessedTime());
							insertIsaPstmt.setInt(8,currentIsa.getIsaCntrlNum());
							insertIsaPstmt.setString(9,currentIsa.getCreatingProcess());
							insertIsaPstmt.setInt(10,currentIsa.getNumSegments());
							insertIsaPstmt.setString(11,currentIsa.getVersion());
							insertIsaPstmt.setInt(12,currentIsa.getIsaidKey());
							insertIsaPstmt.setDate(13,currentIsa.getInterchangeDate());
							insertIsaPstmt.setTime(14,currentIsa.getInterchangeTime());
							insertIsaPstmt.setTimestamp(15,currentIsa.getProcessedDateTime());
							insertIsaPstmt.setTimestamp(16,currentIsa.getInterchangeDateTime());
							insertIsaPstmt.setString(17,currentIsa.getFenvatraQualifier());
							insertIsaPstmt.setString(18,currentIsa.getPartnerQualifier());
							insertIsaPstmt.setString(19,currentIsa.getTestProd());
							insertIsaPstmt.executeUpdate();
							ResultSet keysRs = insertIsaPstmt.getGeneratedKeys();
							keysRs.next();
							isaKey = keysRs.getLong(1);
							keysRs.close();
							
							gsList.trimToSize();
							for (int i = 0; i < gsList.size(); ++i)
							{
								currentGs = gsList.get(i);
								currentGs.setIsaRecId(isaKey);
								insertGsPstmt.setString(1,currentGs.getFenvatraGsId());
								insertGsPstmt.setString(2,currentGs.getPartnerGsId());
								insertGsPstmt.setDate(3,currentGs.getProcessedDate());
								insertGsPstmt.setTime(4,currentGs.getProcessedTime());
								insertGsPstmt.setString(5,currentGs.getStatus());
								insertGsPstmt.setString(6,currentGs.getVersion());
								insertGsPstmt.setInt(7,currentGs.getGrpCntrlNum());
								insertGsPstmt.setInt(8,currentGs.getNumSegments());
								insertGsPstmt.setLong(9,currentGs.getIsaRecId());
								insertGsPstmt.setString(10,currentGs.getGroupCode());
								insertGsPstmt.setTimestamp(11,currentGs.getProcessedDateTime());
								insertGsPstmt.executeUpdate();
								keysRs = insertGsPstmt.getGeneratedKeys();
								keysRs.next();
								gsKey = keysRs.getLong(1);
								keysRs.close();
								
								stList = stHash.get(new Integer(i));
								xrefList = xrefHash.get(new Integer(i));
								for (int j = 0; stList != null && j < stList.size(); ++j)
								{
									currentSt = stList.get(j);
									currentXref = xrefList.get(j);
									currentSt.setGsRecId(gsKey);
									long stRecId = 0;
									
									//997s are not recorded as ST records
									if (!currentSt.getMsgId().equalsIgnoreCase("997"))
									{
										currentSt.setTsetId("");
										insertStPstmt.setLong(1,currentSt.getGsRecId());
										insertStPstmt.setInt(2,currentSt.getDocCntrlNum());
										insertStPstmt.setDate(3,currentSt.getProcessedDate());
										insertStPstmt.setTime(4,currentSt.getProcessedTime());
										insertStPstmt.setString(5,currentSt.getStatus());
										insertStPstmt.setString(6,currentSt.getTsetId());
										insertStPstmt.setString(7,currentSt.getMsgId());
										insertStPstmt.setInt(8,currentSt.getNumSegments());
										insertStPstmt.setTimestamp(9,currentSt.getProcessedDateTime());
										insertStPstmt.setString(10,currentSt.getLoc());
										insertStPstmt.setString(11,currentSt.getBillable());
										insertStPstmt.executeUpdate();
										keysRs = insertStPstmt.getGeneratedKeys();
										keysRs.next();
										stRecId = keysRs.getLong(1);
										keysRs.close();
									}
									
									if (gsFaHash != null && gsFaHash.containsKey(i + "," + j))
									{
										gsFaList = gsFaHash.get(i + "," + j);
										long gsFaId = 0;
										ResultSet faKeysRs = null;
										for (int k = 0; k < gsFaList.size(); ++k)
										{
											currentGsFa = gsFaList.get(k);
											insertGsFaPstmt.setInt(1,currentGsFa.getFaGrpCntrlNum());
											insertGsFaPstmt.setInt(2,currentGsFa.getFaDocCntrlNum());
											insertGsFaPstmt.setString(3,currentGsFa.getGroupCode());
											insertGsFaPstmt.setInt(4,currentGsFa.getOrigGrpCntrlNum());
											insertGsFaPstmt.setString(5,currentGsFa.getGsAckCode());
											insertGsFaPstmt.setInt(6,currentGsFa.getNumSetsIncluded());
											insertGsFaPstmt.setInt(7,currentGsFa.getNumSetsReceived());
											insertGsFaPstmt.setInt(8,currentGsFa.getNumSetsAccepted());
											insertGsFaPstmt.setDate(9,currentGsFa.getFaDate());
											insertGsFaPstmt.setTime(10,currentGsFa.getFaTime());
											insertGsFaPstmt.setDate(11,currentGsFa.getFaRcvDate());
											insertGsFaPstmt.setTime(12,currentGsFa.getFaRcvTime());
											insertGsFaPstmt.setLong(13,currentGsFa.getOrigGsRecId());
											insertGsFaPstmt.setLong(14,gsKey);
											insertGsFaPstmt.setTimestamp(15,currentGsFa.getFaDateTime());
											insertGsFaPstmt.setTimestamp(16,currentGsFa.getFaRcvDateTime());
											insertGsFaPstmt.setString(17,currentGsFa.getDuplicate());
											insertGsFaPstmt.executeUpdate();
											faKeysRs = insertGsFaPstmt.getGeneratedKeys();
											faKeysRs.next();
											gsFaId = faKeysRs.getLong(1);
											faKeysRs.close();
											
											if (stFaHash != null && stFaHash.containsKey(i + "," + j + "," + k))
											{
												stFaList = stFaHash.get(i + "," + j + "," + k);
												for (int m = 0; m < stFaList.size(); ++m)
												{
													currentStFa = stFaList.get(m);
													currentStFa.setGsFaRecId(gsFaId);
													insertStFaPstmt.setLong(1,currentStFa.getGsFaRecId());
													insertStFaPstmt.setString(2,currentStFa.getStMsgType());
													insertStFaPstmt.setInt(3,currentStFa.getOrigDocCntrlNum());
													insertStFaPstmt.setString(4,currentStFa.getStAckCode());
													insertStFaPstmt.setDate(5,currentStFa.getFaDate());
													insertStFaPstmt.setTime(6,currentStFa.getFaTime());
													insertStFaPstmt.setDate(7,currentStFa.getFaRcvDate());
													insertStFaPstmt.setTime(8,currentStFa.getFaRcvTime());
													insertStFaPstmt.setLong(9,currentStFa.getStRecId());
													insertStFaPstmt.setTimestamp(10,currentStFa.getFaDateTime());
													insertStFaPstmt.setTimestamp(11,currentStFa.getFaRcvDateTime());
													insertStFaPstmt.setString(12,currentStFa.getDuplicate());
													insertStFaPstmt.executeUpdate();
												}
											}
										}
									}
									
									if (currentXref != null)
									{
										currentXref.setCntrl(currentIsa.getIsaCntrlNum());
										currentXref.setDirection(currentIsa.getDirection());
										currentXref.setDocCntrl(currentSt.getDocCntrlNum());
										currentXref.setGrpCntrl(currentGs.getGrpCntrlNum());
										currentXref.setStRecId(stRecId);
										currentXref.setPartner(partner);
										currentXref.setXrefStatus("A");
										insertXrefPstmt.setInt(1,currentXref.getCntrl());
										insertXrefPstmt.setInt(2,currentXref.getGrpCntrl());
										insertXrefPstmt.setInt(3,currentXref.getDocCntrl());
										insertXrefPstmt.setString(4,currentXref.getPartner());
										insertXrefPstmt.setString(5,currentXref.getLoc());
										insertXrefPstmt.setString(6,currentXref.getRefId());
										insertXrefPstmt.setString(7,currentXref.getPoNum());
										insertXrefPstmt.setString(8,currentXref.getDocNo());
										insertXrefPstmt.setString(9,currentXref.getProNo());
										insertXrefPstmt.setString(10,currentXref.getPurpcd());
										insertXrefPstmt.setString(11,currentXref.getTsetId());
										insertXrefPstmt.setString(12,currentXref.getDirection());
										insertXrefPstmt.setDate(13,currentXref.getRequestedShipDate());
										insertXrefPstmt.setDate(14,currentXref.getDueDate());
										insertXrefPstmt.setDate(15,currentXref.getArriveDate());
										insertXrefPstmt.setString(16,currentXref.getMsgId());
										insertXrefPstmt.setLong(17,currentXref.getStRecId());
										insertXrefPstmt.setString(18,currentXref.getShipFromId());
										insertXrefPstmt.setString(19,currentXref.getShipToId());
										insertXrefPstmt.setString(20,currentXref.getBillToId());
										insertXrefPstmt.setString(21,currentXref.getVendorId());
										insertXrefPstmt.setString(22,currentXref.getDepositorId());
										insertXrefPstmt.setDate(23,currentXref.getPoDate());
										insertXrefPstmt.setDate(24,currentXref.getShipDate());
										insertXrefPstmt.setString(25,currentXref.getDepositorNum());
										insertXrefPstmt.setString(26,currentXref.getWarehouseNum());
										insertXrefPstmt.setString(27,currentXref.getStatusCode());
										insertXrefPstmt.setBigDecimal(28,currentXref.getTotalAmount());
										insertXrefPstmt.setObject(29,currentXref.getTotalUnits(),Types.INTEGER);
										insertXrefPstmt.setString(30,currentXref.getTotalUnitsUom());
										insertXrefPstmt.setBigDecimal(31,currentXref.getTotalWeight());
										insertXrefPstmt.setString(32,currentXref.getTotalWeightUom());
										insertXrefPstmt.setLong(33,currentXref.getFenvatraNum());
										insertXrefPstmt.setString(34,currentXref.getXrefStatus());
										insertXrefPstmt.setBigDecimal(35,currentXref.getCalcTotalAmount());
										insertXrefPstmt.executeUpdate();
										keysRs = insertXrefPstmt.getGeneratedKeys();
										keysRs.next();
										long xrefRecId = keysRs.getLong(1);
										keysRs.close();
										
										if (currentXref.getDetails() != null)
										{
											for (int k = 0; k < currentXref.getDetails().size(); ++k)
											{
												EiControlDetail detail = currentXref.getDetails().get(k);
												insertDetailPstmt.setLong(1,xrefRecId);
												insertDetailPstmt.setString(2,detail.getBatch());
												insertDetailPstmt.setString(3,detail.getProduct());
												insertDetailPstmt.setInt(4,detail.getQuantity());
												insertDetailPstmt.setString(5,detail.getStatus());
												insertDetailPstmt.setString(6,detail.getTypeCode());
												insertDetailPstmt.setString(7,detail.getPallet());
												insertDetailPstmt.executeUpdate();
											}
										}
									}
								}
							}
							
							//reset for the next interchange
							stHash = new HashMap<Integer,ArrayList<EiControlSt>>();
							xrefHash = new HashMap<Integer,ArrayList<EiControlXref>>();
							gsList = new ArrayList<EiControlGs>();
							stList = new ArrayList<EiControlSt>();
							xrefList = new ArrayList<EiControlXref>();
							gsFaHash = null;
							stFaHash = null;
							gsFaList = null;
							stFaList = null;
							stCounter = 0;
							gsCounter = 0;
						}
												
						break;
					}// end case IN_META_SECTION
					
					case COUNTING_TRANSACTION:
					{
						++stSegmentCount;
						
						if (line.startsWith("SE"))
						{
							state = IN_META_SECTION;
							isAckDoc = false;
							currentSt.setNumSegments(stSegmentCount);
							currentGs.setNumSegments(currentGs.getNumSegments() + stSegmentCount);
							if (gsFaList != null && gsFaList.size() > 0)
								gsFaHash.put(gsCounter + "," + stCounter, gsFaList);
							
							stList.add(currentSt);
							xrefList.add(currentXref);
							++stCounter;
							gsFaCounter = 0;
							if (gsFaList != null)
								gsFaList = new ArrayList<EiControlGsFa>();
						}
						
						if (line.matches("N1" + elementDelim + "((ST)|(SF)|(WH)).*075479931.*")) //if this station indentifer appears anywhere, set loc to its value
						{
							int start = line.indexOf("075479931");
							String tmp = line.substring(start);
							if (tmp.length() >= 13)
								currentSt.setLoc(tmp.substring(10,13));
						}
						
						if (currentSt.getMsgId().equals("945") &&
							line.matches("N1" + elementDelim + "ST" + elementDelim + ".*") &&
							!line.matches("N1" + elementDelim + "ST" + elementDelim + "((BJ)|(BJ'S)|(BJS)) CLUB.*"))
							currentSt.setBillable("N");
						
						if (line.matches("G68" + elementDelim + ".*") && currentSt.getMsgId().equals("875"))
						{
							String[] elements = line.split(elementDelim);
							if (elements.length >= 4)
							{
								if (elements[3].trim().length() > 1)
									currentSt.setBillable("N");
							}
						}
						else if (isAckDoc)
						{
							logger.debug("Processing FA...");
							if (line.startsWith("AK2"))
							{
								currentStFa = new EiControlStFa();
								String[] elements = line.split(elementDelim);
								
								currentStFa.setStMsgType(elements[1]);
								currentStFa.setOrigDocCntrlNum(Integer.parseInt(elements[2]));
								
								//to save on parsing/using driver time, set date/time FA fields to ISA date/time fields
								currentStFa.setFaDate(currentIsa.getInterchangeDate());
								currentStFa.setFaTime(currentIsa.getInterchangeTime());
								currentStFa.setFaDateTime(currentIsa.getInterchangeDateTime());
								currentStFa.setFaRcvDate(currentIsa.getProcessedDate());
								currentStFa.setFaRcvTime(currentIsa.getProcessedTime());
								currentStFa.setFaRcvDateTime(currentIsa.getProcessedDateTime());
							}
							else if (line.startsWith("AK5"))
							{
								String[] elements = line.split(elementDelim);
								currentStFa.setStAckCode(elements[1]);
								String tmp = currentIsa.getDirection().equalsIgnoreCase("I") ? "O"  : "I";
								queryStRecIdPstmt.setString(1,tmp);
								queryStRecIdPstmt.setString(2,currentIsa.getFenvatraIsaId());
								queryStRecIdPstmt.setString(3,currentIsa.getPartnerIsaId());
								queryStRecIdPstmt.setInt(4,currentGsFa.getOrigGrpCntrlNum());
								queryStRecIdPstmt.setString(5,currentGs.getFenvatraGsId());
								queryStRecIdPstmt.setString(6,currentGs.getPartnerGsId());
								queryStRecIdPstmt.setString(7,currentGsFa.getGroupCode());
								queryStRecIdPstmt.setString(8,currentStFa.getStMsgType());
								queryStRecIdPstmt.setInt(9,currentStFa.getOrigDocCntrlNum());
								
								ResultSet stRs = null;
								boolean doneChecking = false;
								
								long temp = 0;
								ResultSet faExRs = null;
								
								int numPossibleMatches = 0;
								boolean foundCleanMatch = false;
								
								//this loop checks to make sure it has set ST_REC_ID to a clean reference
								//can't seem to guarantee that the result from the ST reference will have no duplicates, so keep looking
								//until one is found
								while (!doneChecking)
								{
									stRs = queryStRecIdPstmt.executeQuery();
									while (stRs.next())
									{
										++numPossibleMatches;
										if (!foundCleanMatch)
										{
											temp = stRs.getLong(1);
											queryDupeStFaPstmt.setLong(1,temp);
											ResultSet dupeSt = queryDupeStFaPstmt.executeQuery();
											if (!dupeSt.next())
											{
												foundCleanMatch = true;
												logger.debug("Found clean match in FA reconciliation");
											}
											
											dupeSt.close();
										}
									}
									
									currentStFa.setStRecId(temp);
	
									if (foundCleanMatch) //if found a clean match
									{
										doneChecking = true;
										currentStFa.setDuplicate(numPossibleMatches == 1 ? "N" : "M");
									}
									else if (!foundCleanMatch && numPossibleMatches > 0) //if no clean match and some record set back
									{
										doneChecking = true;
										currentStFa.setDuplicate("Y");
									}
									else if (numPossibleMatches == 0) //if no reference found
									{	
										if (queryFaExcptnPstmt == null)
											queryFaExcptnPstmt = conn.prepareStatement(queryFaExcptnSql);
										
										if (faExRs == null) //if first time running in file, set params to FA values and execute query to get results...otherwise just iterate
										{
											queryFaExcptnPstmt.setString(1,currentIsa.getDirection());
											queryFaExcptnPstmt.setInt(2,currentIsa.getIsaidKey());
											queryFaExcptnPstmt.setString(3,currentGs.getFenvatraGsId());
											queryFaExcptnPstmt.setString(4,currentGs.getPartnerGsId());											
											faExRs = queryFaExcptnPstmt.executeQuery();
										}
										
										if (faExRs.next())
										{			
											queryStRecIdPstmt.setString(1,tmp); //from previous
											queryStRecIdPstmt.setString(2,faExRs.getString("ORIG_FENVATRA_ISA"));
											queryStRecIdPstmt.setString(3,faExRs.getString("ORIG_PARTNER_ISA"));
											queryStRecIdPstmt.setInt(4,currentGsFa.getOrigGrpCntrlNum());
											queryStRecIdPstmt.setString(5,faExRs.getString("ORIG_FENVATRA_GS"));
											queryStRecIdPstmt.setString(6,faExRs.getString("ORIG_PARTNER_GS"));
											queryStRecIdPstmt.setString(7,currentGsFa.getGroupCode());
											queryStRecIdPstmt.setString(8,currentStFa.getStMsgType()); //from previous
											queryStRecIdPstmt.setInt(9,currentStFa.getOrigDocCntrlNum()); //from previous
										}
										else //if no other reference found
										{
											doneChecking = true;
										}
									}
								}

								
								if (numPossibleMatches == 0)
								{
									currentStFa.setDuplicate("N");
									logger.warn("Matching failed for ST FA reconciliation in file " + currentIsa.getFileName() + ":" + 
												" for original group control num: " + currentGsFa.getOrigGrpCntrlNum() + 
												" and original doc control num: " + currentStFa.getOrigDocCntrlNum());
								}
								
								if (faExRs != null)
								{
									faExRs.close();
									faExRs = null;
								}
								
								stRs.close();
								stFaList.add(currentStFa);			
							}
							else if (line.startsWith("AK1"))
							{
								currentGsFa = new EiControlGsFa();
								String[] elements = line.split(elementDelim);
								currentGsFa.setGroupCode(elements[1]);
								currentGsFa.setOrigGrpCntrlNum(Integer.parseInt(elements[2]));
								
								//to save on parsing/using driver time, set date/time FA fields to ISA date/time fields
								currentGsFa.setFaDate(currentIsa.getInterchangeDate());
								currentGsFa.setFaTime(currentIsa.getInterchangeTime());
								currentGsFa.setFaRcvDate(currentIsa.getProcessedDate());
								currentGsFa.setFaRcvTime(currentIsa.getProcessedTime());
								currentGsFa.setFaDocCntrlNum(currentSt.getDocCntrlNum());
								currentGsFa.setFaGrpCntrlNum(currentGs.getGrpCntrlNum());
								currentGsFa.setFaDateTime(currentIsa.getInterchangeDateTime());
								currentGsFa.setFaRcvDateTime(currentIsa.getProcessedDateTime());
							}
							else if (line.startsWith("AK9"))
							{
								String[] elements = line.split(elementDelim);
								currentGsFa.setGsAckCode(elements[1]);
								currentGsFa.setNumSetsIncluded(Integer.parseInt(elements[2]));
								currentGsFa.setNumSetsReceived(Integer.parseInt(elements[3]));
								currentGsFa.setNumSetsAccepted(Integer.parseInt(elements[4]));
								
								String tmp = currentIsa.getDirection().equalsIgnoreCase("I") ? "O"  : "I";
								queryGsRecIdPstmt.setString(1,tmp);
								queryGsRecIdPstmt.setString(2,currentIsa.getFenvatraIsaId());
								queryGsRecIdPstmt.setString(3,currentIsa.getPartnerIsaId());
								queryGsRecIdPstmt.setInt(4,currentGsFa.getOrigGrpCntrlNum());
								queryGsRecIdPstmt.setString(5,currentGs.getFenvatraGsId());
								queryGsRecIdPstmt.setString(6,currentGs.getPartnerGsId());
								queryGsRecIdPstmt.setString(7,currentGsFa.getGroupCode());
								
								boolean doneChecking = false;
								ResultSet gsRs = null;
								ResultSet faExRs = null;
								
								
								boolean foundCleanMatch = false;
								long temp = 0;
								int numPossibleMatches = 0;
								
								//this loop checks to make sure it has set ORIG_GS_REC_ID to a clean reference
								//can't seem to guarantee that the result from the GS reference will have no duplicates, so keep looking
								//until one is found
								while (!doneChecking)
								{
									gsRs = queryGsRecIdPstmt.executeQuery();
									while(gsRs.next())
									{
										++numPossibleMatches;
										if (!foundCleanMatch)
										{
											temp = gsRs.getLong(1);
											queryDupeGsFaPstmt.setLong(1,temp);
											ResultSet dupeGs = queryDupeGsFaPstmt.executeQuery();
											if (!dupeGs.next())
												foundCleanMatch = true;	

											dupeGs.close();
										}
	
									}
									
									currentGsFa.setOrigGsRecId(temp);
									
									if (foundCleanMatch) //if found a clean match
									{
										doneChecking = true;
										currentGsFa.setDuplicate(numPossibleMatches == 1 ? "N" : "M");
									}
									else if(!foundCleanMatch && numPossibleMatches > 0) //if no clean match and some record set back, then flag this one as duplicate
									{
										doneChecking = true;
										currentGsFa.setDuplicate("Y");
									}
									else if (numPossibleMatches == 0) //if no reference found
									{
										
										if (queryFaExcptnPstmt == null)
											queryFaExcptnPstmt = conn.prepareStatement(queryFaExcptnSql);
										
										if (faExRs == null) //if first time running in file, set params to FA values and execute query to get results...otherwise just iterate
										{
											queryFaExcptnPstmt.setString(1,currentIsa.getDirection());
											queryFaExcptnPstmt.setInt(2,currentIsa.getIsaidKey());
											queryFaExcptnPstmt.setString(3,currentGs.getFenvatraGsId());
											queryFaExcptnPstmt.setString(4,currentGs.getPartnerGsId());
											
											faExRs = queryFaExcptnPstmt.executeQuery();
										}
										
										if (faExRs.next()) //record another try
										{
											queryGsRecIdPstmt.setString(1,tmp); //from previous
											queryGsRecIdPstmt.setString(2,faExRs.getString("ORIG_FENVATRA_ISA"));
											queryGsRecIdPstmt.setString(3,faExRs.getString("ORIG_PARTNER_ISA"));
											queryGsRecIdPstmt.setInt(4,currentGsFa.getOrigGrpCntrlNum());
											queryGsRecIdPstmt.setString(5,faExRs.getString("ORIG_FENVATRA_GS"));
											queryGsRecIdPstmt.setString(6,faExRs.getString("ORIG_PARTNER_GS"));
											queryGsRecIdPstmt.setString(7,currentGsFa.getGroupCode());
										}
										else //if no other reference found
										{
											doneChecking = true;
										}
									}
								}//end while loop


								
								if (numPossibleMatches == 0)
								{
									currentGsFa.setDuplicate("N");
									logger.warn("Matching failed for GS FA reconciliation in file " + currentIsa.getFileName() + ":" + 
												" for original group control num: " + currentGsFa.getOrigGrpCntrlNum());
								}

								gsRs.close();
								if (faExRs != null)
								{
									faExRs.close();
									faExRs = null;
								}
								
								gsFaList.add(currentGsFa);
								if (stFaList != null && stFaList.size() > 0)
									stFaHash.put(gsCounter + "," + stCounter + "," + gsFaCounter,stFaList);
								++gsFaCounter;
								stFaList = new ArrayList<EiControlStFa>();
							}
						}
						
						if (currentXref != null)
						{
							String[] elements = line.split(elementDelim);
							if (elements[0].equals("N1") && elements.length >= 5) //refs are same for all xref messages
							{
								if (elements[1].equals("ST"))												
									currentXref.setShipToId(elements[4]);
								else if (elements[1].equals("SF"))
									currentXref.setShipFromId(elements[4]);
								else if (elements[1].equals("BT"))
									currentXref.setBillToId(elements[4]);
								else if (elements[1].equals("VN"))
									currentXref.setVendorId(elements[4]);
								else if (elements[1].equals("DE"))
									currentXref.setDepositorId(elements[4]);
								else if (elements[1].equals("WH"))
									currentXref.setWarehouseNum(elements[4]);
							}
							else if (elements[0].equals("G50") && elements.length >= 4)
							{
								currentXref.setPoNum(elements[3]);
								if (currentXref.getMsgId().equals("875"))
									currentXref.setDocNo(elements[3]);				
								
								currentXref.setPoDate(parseDate(elements[2]));
								
								if (currentXref.getMsgId().equals("875"))
								{									
									if (elements[1].equals("N")) 
										currentXref.setPurpcd("00");
									else if (elements[1].equals("F"))
										currentXref.setPurpcd("03");
									else if (elements[1].equals("R"))
										currentXref.setPurpcd("05");
								}
							}
							else if (elements[0].equals("G62") && elements.length >= 3)
							{
								if (elements[1].equals("02"))
									currentXref.setDueDate(parseDate(elements[2]));
								else if (elements[1].equals("10"))
									currentXref.setRequestedShipDate(parseDate(elements[2]));
								if (elements[1].equals("17") || elements[1].equals("70"))
									currentXref.setDueDate(parseDate(elements[2]));
								else if (elements[1].equals("11"))
									currentXref.setShipDate(parseDate(elements[2]));						
							}
							else if (elements[0].equals("W06"))
							{
								if (currentXref.getMsgId().equals("945"))
								{
									if (elements.length >= 4)
										currentXref.setShipDate(parseDate(elements[3]));
									
									currentXref.setRefId(elements.length >= 3 ? elements[2] : null);
									currentXref.setProNo(elements.length >= 5 ? elements[4] : null);
									currentXref.setPoNum(elements.length >= 7 ? elements[6] : null);
									
								}
								else if (currentXref.getMsgId().equals("943"))
								{
									if (elements[1].equals("F"))
										currentXref.setPurpcd("00");
									else if (elements[1].equals("R"))
										currentXref.setPurpcd("05");
									
									currentXref.setRefId(elements.length >= 3 ? elements[2] : null);
									currentXref.setPoNum(elements.length >= 7 ? elements[6] : null);
									currentXref.setShipDate(elements.length >= 4 ? parseDate(elements[3]) : null);
								}
							
							}
							else if (elements[0].equals("W17") && currentXref.getMsgId().equals("944"))
							{
								currentXref.setPoNum(elements[3]);
								currentXref.setRefId(elements.length >= 5 ? elements[4] : null);
								currentXref.setArriveDate(parseDate(elements[2]));
								currentXref.setStatusCode(elements[1]);
							}
							else if (elements[0].equals("W19")  && currentXref.getMsgId().equals("947") && elements.length > 6)
							{
								EiControlDetail detail = new EiControlDetail();
								detail.setProduct(elements[6]);
								detail.setTypeCode(elements[1]);
								detail.setStatus(elements.length > 18 ? elements[18].trim() : null);
								detail.setQuantity( elements[2] != null && elements[2].trim().length() > 0 ? Integer.valueOf(Integer.parseInt(elements[2])) : null );
								currentXref.getDetails().add(detail);
							}
							else if (elements[0].equals("N9"))
							{
								if (currentXref.getMsgId().equals("880") && !elements[1].equals("BM"))
									currentXref.setRefId(elements[2]);
								
								if (recordDetail && currentXref.getMsgId().equals("947"))
								{
									if (elements[1].trim().equals("PC"))
										currentXref.getDetails().get(currentXref.getDetails().size() -1).setBatch(elements[2]);
									else if (elements[1].trim().equals("LV"))
										currentXref.getDetails().get(currentXref.getDetails().size() -1).setPallet(elements[2]);
								}
								
								
							}
							else if (elements[0].equals("G01"))
							{
								if (currentXref.getMsgId().equals("880"))
								{
									currentXref.setShipDate(parseDate(elements[1]));
									currentXref.setPoDate(elements.length >= 4 ? parseDate(elements[3]) : null);
									currentXref.setDepositorNum(elements[2]);
									currentXref.setPoNum(elements.length >= 5 ? elements[4] : null);
									currentXref.setDocNo(elements.length >= 6 ? elements[5] : null);														
								}
							}
							else if (elements[0].equals("BIG"))
							{
								if (currentXref.getMsgId().equals("810"))
								{
									currentXref.setShipDate(parseDate(elements[1]));
									currentXref.setPoDate(elements.length >= 4 ? parseDate(elements[3]) : null);
									currentXref.setDepositorNum(elements[2]);
									if (elements[2] != null && elements[2].matches("\\d+"))
										currentXref.setFenvatraNum(Long.parseLong(elements[2]));
									currentXref.setPoNum(elements.length >= 5 ? elements[4] : null);
								}
							}
							else if (elements[0].equals("REF"))
							{
								if (currentXref.getMsgId().equals("810") || currentXref.getMsgId().equals("856"))
									currentXref.setRefId(elements[1].equals("BM") ? "" : elements[2]);
							}
							else if (elements[0].equals("BEG"))
							{
								if (currentXref.getMsgId().equals("850"))
								{
									currentXref.setPoNum(elements[3]);
									currentXref.setPoDate(parseDate(elements[5]));
								}
							}
							else if (elements[0].equals("BSN"))
							{
								if (currentXref.getMsgId().equals("856"))
								{
									currentXref.setRefId(elements[2]);
									currentXref.setPurpcd(elements[1]); //slight change in field usage for this transaction only
								}
							}
							else if (elements[0].equals("W05"))
							{
								if (currentXref.getMsgId().equals("940"))
								{
									currentXref.setStatusCode(elements[1]);
									if (elements[1].equals("N")) 
										currentXref.setPurpcd("00"); // 940 code N - New Order
									else if (elements[1].equals("F"))
										currentXref.setPurpcd("03");
									else if (elements[1].equals("R"))
										currentXref.setPurpcd("05");
									currentXref.setPoNum(elements.length >= 4 ? elements[3] : null);
									currentXref.setDepositorNum(elements[2]);
								}
							}
							else if ("TDS".equals(elements[0]))
							{
								if (elements[1] != null)
								{
									BigDecimal dec = new BigDecimal(elements[1]);
									dec = dec.divide(new BigDecimal(100));		
									dec = dec.setScale(2);
									currentXref.setTotalAmount(dec);
								}
							}
							else if ("ISS".equals(elements[0]))
							{
								currentXref.setTotalUnits(elements.length >= 2 && elements[1].matches("[0-9]+") ? Integer.valueOf(Integer.parseInt(elements[1])) : null);
								currentXref.setTotalUnitsUom(elements.length >= 3 ? elements[2] : null);
								currentXref.setTotalWeight(elements.length >= 4 ? new BigDecimal(elements[3]) : null);
								currentXref.setTotalWeightUom(elements.length >= 5 ? elements[4] : null);								
							}
							else if ("IT1".equals(elements[0]) && elements.length >= 5)
							{
								BigDecimal units = new BigDecimal(elements[2]);
								units = units.setScale(2);
								BigDecimal amount = new BigDecimal(elements[4]);
								amount = amount.setScale(4);
								BigDecimal ext = units.multiply(amount);
								ext = ext.setScale(2, BigDecimal.ROUND_HALF_UP);
								currentXref.setCalcTotalAmount(currentXref.getCalcTotalAmount().add(ext).setScale(2));
							}

							if (currentGs.getFenvatraGsId().matches("075479931\\d\\d\\d\\d")) //location is carried in the Fenvatra GS ID
								currentXref.setLoc(currentGs.getFenvatraGsId().substring(10,13));
						}
					}	// end case COUNTING_TRANSACTION			
				}	//end switch

				sb = new StringBuffer();
				myChar = bReader.read();
				position = 1;
				
				if (state == START_STATE) //if were have just left the start state, read the whole ISA in case it's a concatenated file
				{
					while ((char) myChar != 'I' && myChar != -1) //throw out garbage if not at start of a segment
						myChar = bReader.read();
					
					//now get first line
					while (position < 106 && myChar != -1)
					{
						if (myChar != '\n' && myChar != '\r')
						{
							sb.append((char) myChar);
							++position;
						}
						
						myChar = bReader.read(); //read the next character even if it's \n in order to eat EOL character
					}
					
					if (myChar == -1 && sb.toString().trim().length() == 0)
						line = null;
					else
					{					
						line = myChar == -1 ? sb.toString() : sb.append((char) myChar).toString(); //add terminating character to end of line if not at EOF
						delimiter = sb.charAt(105); //reset delimiter
					}
				}
				else //otherwise just read one character at a time until a delimiter
				{
					while (myChar != delimiter && myChar != -1)
					{
						if (myChar != '\n' && myChar != '\r')
							sb.append((char) myChar);
						
						myChar = bReader.read();
					}
				

					if (myChar == -1 && sb.toString().trim().length() == 0)
						line = null;
					else
					{
						if (myChar == delimiter)
							sb.append((char) myChar);
						
						line = sb.toString().trim();
					}
				}

			} //end while
			
			
			conn.commit();
			isCommited = true;
			for (int i = 0; i<destinationList.size(); ++i)
				appCode += destinationList.get(i) + "|";
			
			//.trim.length will catch case where NO ISAs were in the file
			if (appCode.trim().length() == 0)
				appCode = NO_ISA_MATCH_CODE;
			
		}
		catch (Exception ex)
		{
			logger.error("Error in processEdiFile:" ,ex);
			
			if (!isCommited && conn != null) //only roll back if we hadn't already committed
				conn.rollback();
			
			throw ex; //rethrow exception to get back to driver
		}
		finally
		{
			closeObject(bReader);
			closeObject(rs);
			closeObject(isaIdLookupPstmt);
			closeObject(insertIsaPstmt);
			closeObject(insertGsPstmt);
			closeObject(insertStPstmt);
			closeObject(insertStFaPstmt);
			closeObject(insertGsFaPstmt);
			closeObject(queryGsRecIdPstmt);
			closeObject(insertXrefPstmt);
			closeObject(insertDetailPstmt);
			closeObject(queryStRecIdPstmt);
			closeObject(queryDupeGsFaPstmt);
			closeObject(queryDupeStFaPstmt);
			closeObject(queryFaExcptnPstmt);
			closeObject(conn);
		}
		
		logger.info("Result from routing process: " + appCode);

		return appCode;
	}
	
	/**
	 * Looks up V4 partner for use in routing process
	 * @param token - StorageID pointing to the EDI data being processed
	 * @param propertiesFile - properties file for constructing class that provides DB connectivity
	 * @return - V4 partner for routing process
	 * @throws Exception
	 */
	public static String lookupV4Partner(StorageID token, String propertiesFile) throws Exception
	{
		logger.info("entered lookupV4Partner");
		
		Properties prop = new Properties();
		boolean isOutBoundFile = true; //FenvatraIsaId and PartnerIsaId are reversed in outbound files
		BufferedReader bReader = null;
		ArrayList<String> partnerList = new ArrayList<String>(); 
		Connection conn = null;
		PreparedStatement isaIdLookupPstmt = null;
		Statement stmt = null;
		String fenvatraIsaId = "";
		String partnerIsaId = "";
				
		ResultSet rs = null;
		
		String partner = null;

		try
		{	
			prop.load(new FileInputStream(propertiesFile));
			DBConnection dbConnection = new DBConnection();
			dbConnection.parseProperties(prop);
			conn = dbConnection.connect();
									
			isaIdLookupPstmt = conn.prepareStatement("SELECT ETI.TRANSLATOR, ETI.SEND_ALIAS_PARTKEY, ETI.PARTKEY, ISAIDKEY, PARTNER FROM EI_TRADE_ISAIDS ETI INNER JOIN EI_TRADE_MASTER ETM ON ETI.PARTKEY = ETM.PARTKEY WHERE ETI.PARTNER_ISAID = ? AND ETI.FENVATRA_ISAID = ?");
													
														
			if (token == null)
				throw new Exception("token was null!");
			else
				bReader = new BufferedReader(new InputStreamReader(StorageBroker.getInputStream(token.getId())));
			
			String line = null;
			StringBuffer sb = new StringBuffer();
			
			int delimiter = -1;
			int myChar = bReader.read();
			int position = 1;
			String elementDelim = "";
			
			//just in case there is anything before the ISA, chew it up
			while ((char) myChar != 'I' && myChar != -1)
				myChar = bReader.read();
			
			if (myChar == -1) //this means we read the whole file and found NO ISA segment
				throw new Exception("Read data and could not find start of ISA in token " + token);
			
			//now get first line
			while (position < 106 && myChar != -1)
			{
				if (myChar != '\n' && myChar != '\r')
				{
					sb.append((char) myChar);
					++position;
				}
				
				myChar = bReader.read(); //read the next character even if it's \n in order to eat EOL character
			}
				
			if (myChar == -1 && sb.toString().trim().length() == 0)
				line = null;
			else
			{
				line = sb.toString().trim() + (char) myChar; //add terminating character to end of line
				
				//check that this is actually an ISA segment to do these final steps
				if (line.length() != 106)
				{
					Exception ex = new Exception("Malformed ISA segment: \"" + line + "\" in " +
												 "data " + line);
					throw ex;
				}
				
				delimiter = line.charAt(105);
			}
			
			
			
			if (line.startsWith("ISA")) //this is the first
			{
				partner = "";
				elementDelim = line.substring(3,4);
					
				//check whether ISA is well formed
				if (	line.length() != 106 || 
						line.charAt(3) != line.charAt(6) || 
						line.charAt(3) != line.charAt(17) ||
						line.charAt(3) != line.charAt(20))
				{
					Exception ex = new Exception("Malformed ISA segment: \"" + line + "\" in " +
												 "data " + line);
					throw ex;
				} // end if ISA is not well formed																			

				//take care of regex in string split below
				if (elementDelim.matches("\\p{Punct}"))
					elementDelim = "\\" + elementDelim;
				
				String[] elements = line.split(elementDelim);
				//need to do some reverse logic for outbound ISAs since they aren't entered in Fenvatra/Partner order
				fenvatraIsaId = isOutBoundFile ? elements[6]  : elements[8];
				partnerIsaId = isOutBoundFile ? elements[8] :  elements[6];

				isaIdLookupPstmt.setString(1,partnerIsaId);
				isaIdLookupPstmt.setString(2,fenvatraIsaId);
				rs = isaIdLookupPstmt.executeQuery();				
				String tmp = null;
				
				while(rs.next())
				{
					Object tempAlias = rs.getObject("SEND_ALIAS_PARTKEY");		
					Integer sendAliasPartkey = tempAlias != null && (Integer)tempAlias != 0 ? (Integer) tempAlias : null;
					
					String aliasPartner = null;
					if (sendAliasPartkey != null)
					{
						if (stmt == null)
							stmt = conn.createStatement();
						
						ResultSet rs2 = stmt.executeQuery("SELECT PARTNER FROM EI_TRADE_MASTER WHERE PARTKEY = " + sendAliasPartkey);
						if (!rs2.next())
							throw new Exception("Unknown partkey: " + sendAliasPartkey);
						
						tmp = rs2.getString("PARTNER");
						aliasPartner = tmp == null ? "" : tmp.trim();
						rs2.close();
					}
	
					tmp = rs.getString("PARTNER");
					tmp = tmp == null ? "" : tmp.trim();
					
					if (aliasPartner != null) //if there is a send alias then use that instead
						tmp = aliasPartner;
					
					if (!partnerList.contains(tmp)) //don't add if already there
						partnerList.add(tmp);

				}
				
				if (partnerList.size() == 0)
				{
					partner = "";
					throw new Exception("No match for partner - fenvatra isa combination: " + partnerIsaId.trim() + " - " + fenvatraIsaId.trim() + " in data " + line);
				}
				else if (partnerList.size() > 1)
				{
					throw new Exception("Multiple partkeys match ISA partner - fenvatra isa combination: " + partnerIsaId.trim() + " - " + fenvatraIsaId.trim() + " in data " + line);
				}
				
				
				rs.close();
				rs = null;
			}
			else //neither started properly nor is a continuation of previous ISA
			{
				Exception ex = new Exception("Unexpected starting line: \"" + line + "\" in " +
						 "data " + line);
				throw ex;
			}
				
		}
		catch (Exception ex)
		{
			logger.error("Error in lookupV4Partner:", ex);
			throw ex;
		}
		finally
		{
			closeObject(bReader);
			closeObject(rs);
			closeObject(stmt);
			closeObject(isaIdLookupPstmt);			
			closeObject(conn);
		}
		
		logger.info("Result was " + partnerList.get(0));
		
		return partnerList.get(0);
	}


	/**
	 * Takes one file, breaks it up into constituent parts based on partner then writes each part out a new file
	 * @param token - StorageID object that points to the contents to be written
	 * @param origFileName - the current file name
	 * @param outputDirectory - the directory where the processed file will be written to
	 * @return - Nothing
	 * @throws Exception
	 */
	public static String splitApplicationFile(StorageID token, String origFileName, String outputDirectory) throws Exception 
	{
	    logger.info("Entered splitApplicationFile");
	    String result = "";
	    BufferedReader bReader = null;
	    BufferedWriter bWriter = null;

	    String endLine = System.getProperty("line.separator");
	    HashMap<String, StringBuffer> newFileContents = new HashMap<String, StringBuffer>();
	    
	    try
	    {
	    	if (token == null)
	    		throw new Exception("StorageID token was null!");
	    	
	    	bReader = new BufferedReader(new InputStreamReader(StorageBroker.getInputStream(token.getId())));
	    	String line = bReader.readLine();
	    	StringBuffer sb = new StringBuffer();
	    	String currentPartner = null;
	    	boolean isFinished = false;
	    	while (!isFinished)
	    	{
	    		if (line==null || (line.length() >= 16 && line.substring(3, 6).equals("ORH")))
	    		{
	    			if (currentPartner != null && (line==null || !currentPartner.equals(line.substring(6, 15)))) //if starting a new grouping of partner records OR at end of the file
	    			{
	    				if (newFileContents.containsKey(currentPartner))
	    				{	    					
	    					newFileContents.get(currentPartner).append(sb);
	    				}
	    				else
	    					newFileContents.put(currentPartner, sb);

	    				sb = new StringBuffer();
	    			}
	    			
	    			if (line != null)
	    				currentPartner = line.substring(6, 15);
	    		}
	    		
	    		if (line==null) //if at end of file then stop without adding a blank line to output file
	    		{
	    			isFinished = true;
	    		}
	    		else	    		
	    		{
	    			//then finally add the current line
		    		sb.append(line).append(endLine);
		    		line = bReader.readLine();
		    	}
	    	}

	    	Iterator<String> keyIterator = newFileContents.keySet().iterator();
	    	if (!keyIterator.hasNext())
	    		throw new Exception("Couldn't seperate data:\n" + sb.toString());
	    	else
	    	{
		    	while (keyIterator.hasNext())
		    	{
		    		
		    		String partner = keyIterator.next();
		    		sb = newFileContents.get(partner);
		    		String partnerName = partner.trim();
		    		if (partnerName.indexOf('/') >= 0 || partnerName.indexOf('\\') >= 0 || partnerName.indexOf(File.separatorChar) >= 0)
		    			throw new Exception("Invalid partner in application file: " + partnerName);
					File outFile = new File(outputDirectory, partner.trim() + "_" + origFileName); 
					if (outFile.exists()) //add time if the file already exists
						outFile = new File(outputDirectory, partner.trim() + "_" + origFileName + "." + System.currentTimeMillis());
					
					bWriter = new BufferedWriter(new FileWriter(outFile)); 
					bWriter.write(sb.toString());
					bWriter.flush();
					bWriter.close();
					
		    	} //end while
	    	}
	    	
	    }
	    catch (Exception ex)
	    {
	    	logger.error("Error:",ex);
	    	throw ex; //re-throw exception to driver
	    }
	    finally
	    {
	    	closeObject(bReader);
	    }

	    return result;		
	}
		
	
	/**
	 * Inserts a log entry tracking the processed file in the database
	 * @param fileName - file to be processed
	 * @param className - name of class to instantiate to handle DB connectivity
	 * @param dbUrl - url for DB connectivity
	 * @param dbUser - user name for DB connectivity
	 * @param dbPassword - password for db connectivity
	 * @param direction - indicates whether file is inbound or outbound
	 * @return - nothing
	 * @throws Exception
	 */
	public static String recordInterfaceFile(String fileName, String className, String dbUrl, String dbUser, String dbPassword, String direction) throws Exception
	{
		logger.info("Entered recordInterfaceFile");
		Connection conn = null;
		File file = null;
		PreparedStatement insertEiFilePstmt = null;

		try
		{
			Class.forName(className);
			conn = DriverManager.getConnection(dbUrl, dbUser, dbPassword);
			insertEiFilePstmt = conn.prepareStatement("INSERT INTO EI_CONTROL_FILE (FILE_NAME, FILE_SIZE, DIRECTION, LAST_MODIFIED) VALUES (?,?,?,?)");
			file = new File(fileName);
			insertEiFilePstmt.setString(1,fileName);
			insertEiFilePstmt.setLong(2,file.length());
			insertEiFilePstmt.setString(3,direction);
			insertEiFilePstmt.setTimestamp(4,new Timestamp(file.lastModified()));
			insertEiFilePstmt.executeUpdate();
		}
		catch (Exception ex)
		{
			logger.error("Error in recordInterfaceFile:", ex);
			throw ex;
		}
		finally
		{
			closeObject(insertEiFilePstmt);
			closeObject(conn);
		}
		
		return "";
	}
	
	/**
	 * Takes a Fenvatra UOM and looks up the partner UOM equivalent
	 * @param partner - partner name
	 * @param fenvatraUom - Fenvatra UOM to be converted to partner UOM
	 * @param className - JDBC driver className
	 * @param dbUrl - url for DB connectivity
	 * @param dbUser - db user
	 * @param dbPassword - db password
	 * @return - UOM that the given fenvatraUOM converts to
	 * @throws Exception
	 */
	public static String lookupPartnerUom(String partner, String fenvatraUom, String className, String dbUrl, String dbUser, String dbPassword) throws Exception
	{
		logger.info("Entered lookupPartnerUom");
		Connection conn = null;
		String result = "";
		PreparedStatement queryPartnerUomPstmt = null;
		try
		{
			Class.forName(className.trim());
			conn = DriverManager.getConnection(dbUrl.trim(), dbUser.trim(), dbPassword.trim());
			
			queryPartnerUomPstmt = conn.prepareStatement("SELECT ETUX.PARTNER_UOM FROM EI_TRADE_MASTER ETM INNER JOIN EI_TRADE_UOM_XREF ETUX ON ETM.PARTKEY = ETUX.PARTKEY WHERE ETM.PARTNER = ? AND ETUX.FENVATRA_UOM = ?");
			queryPartnerUomPstmt.setString(1, partner.trim());
			queryPartnerUomPstmt.setString(2, fenvatraUom.trim());
			
			ResultSet rs = queryPartnerUomPstmt.executeQuery();
			if (rs.next())
			{
				result = rs.getString("PARTNER_UOM");
				result = result == null ? "" : result.trim();
			}
		}
		catch (Exception ex)
		{
			logger.error("Error:", ex);
			throw ex;
		}
		finally
		{
			closeObject(queryPartnerUomPstmt);
			closeObject(conn);
		}
		
		logger.info("Result:" + result);
		return result;
	}
	
	/**
	 * Rewrites the lines of the given data to outFile, ending each line with the EOL character(s) given in array.
	 * \r\n is used if no array is given.
	 * @param token - StorageID pointing to the data which will have its EOL characters converted
	 * @param outFile - file to write the converted data to
	 * @param array - EOL character(s) which will be used in the new file
	 * @throws Exception
	 */
	public static void changeEOLChar(StorageID token, String outFile, ArrayWrapper array) throws Exception
	{
		logger.info("Entered changeEOLChar");
		BufferedReader bReader = null;			
		BufferedWriter bWriter = null;
		
		try
		{
			String eolString = "";
			if (array != null && array.length() > 0)
			{
						
				Object[] obj = array.getArray();
				for (int i=0; i<array.length();i++)
					eolString += (String) obj[i];
			}
			else
				eolString = "\r\n";
			
			
			bReader = new BufferedReader(new InputStreamReader(StorageBroker.getInputStream(token.getId())));
			StringBuffer sb = new StringBuffer();
			String line = bReader.readLine();
			while (line != null)
			{
				sb.append(line).append(eolString);
				line = bReader.readLine();
			}
						
			bWriter =  new BufferedWriter(new FileWriter(outFile));
			bWriter.write(sb.toString());
		}
		catch (Exception ex)
		{
			logger.error("Error:", ex);
			throw ex;
		}
		finally
		{
			closeObject(bReader);
			closeObject(bWriter);
		}
	}
	
	/**
	 * Function is used for dev testing only; not for use in an actual map.
	 * @param array - some testing array
	 * @return some testing array
	 */
	public static ArrayWrapper testArray(ArrayWrapper array)
	{
		Object[] objArray = array.getArray();
		for (Object o: objArray)
			System.out.println(o);
		
		Object[] obj2Array = new Object[2];
		obj2Array[0] = "Testing...";
		obj2Array[1] = "Woot!";
		
		return new ArrayWrapper(obj2Array);
	}
	
	//***********Private methods**************
	/**
	 * Takes string and attempts to parse date based on given length
	 * @param date
	 * @return
	 */
	private static Date parseDate(String date) throws ParseException
	{
		Date result = null;
		logger.debug("Entered parseDate");
		if (date.length() == 6)
			result = new Date(isaDateFormatter.parse(date).getTime()); //convert to java.sql.Date
		else if (date.length() == 8)
			result = new Date(fullDateFormatter.parse(date).getTime());
		
		return result;
	}
	
	/**
	 * Returns trimmed string or null
	 * @param string
	 * @return
	 */
	private static String trimOrReturnNull(String string)
	{
		return string == null || string.trim().equals("") ? null : string.trim();
	}


	//***************Standard Params***********
	/**
	 * Goes through ORH, finds all fields indicated in EI_TRADE_ORH_SORT_FIELDS and puts them in appropriate field(s) in ORH for sort criteria in future queries
	 * @param propertiesFile - properties file to instantiate the property that provides database connectivity
	 * @param batchId - BatchID to process
	 * @param partnerIsaId - PartnerIsaId to use
	 * @param fenvatraIsaId - FenvatraIsaId to use
	 * @return - nothing
	 * @throws Exception
	 */
	public static void populateSortFields(String propertiesFile, String batchId, String partnerIsaId, String fenvatraIsaId) throws Exception
	{
		logger.info("Entered populateSortFields");
		Connection conn = null;
		String result = "";		
		boolean useIsaIds = true;
		if (partnerIsaId == null || partnerIsaId.trim().equals("") || fenvatraIsaId == null || fenvatraIsaId.trim().equals("") )
			useIsaIds = false;
		
		Properties prop = new Properties();
		PreparedStatement querySortFieldsPstmt = null;
		PreparedStatement queryOrhRecsPstmt = null;
		PreparedStatement pstmt = null;
		
		try
		{
			prop.load(new FileInputStream(propertiesFile));
			Class.forName(prop.getProperty("className"));
			conn = DriverManager.getConnection(prop.getProperty("dbUrl"), prop.getProperty("dbUser"), prop.getProperty("dbPassword"));
			
			//quering this way guarantees that the sort fields exist for the given partner
			//This supports some sort criteria in non-ORH tables if EI_TRADE_ORH_SORT_FIELDS.FROM_TABLE is NOT set to ORH_OrderHeader
			String sortFieldsSql = null;
			if (useIsaIds)
				sortFieldsSql = "SELECT ETOSF.* FROM EI_TRADE_MASTER ETM INNER JOIN EI_TRADE_ISAIDS ETI ON ETM.PARTKEY = ETI.PARTKEY " +
								"INNER JOIN EI_TRADE_DOCUMENT ETD ON ETI.ISAIDKEY = ETD.ISAIDKEY " +
								"INNER JOIN EI_TRADE_ORH_SORT_FIELDS ETOSF ON ETD.DOCUMENTKEY = ETOSF.ETD_REC_ID WHERE ETI.FENVATRA_ISAID = ? AND ETI.PARTNER_ISAID = ? AND TSETID = ? AND ETD.LOC = ?";
			else
				sortFieldsSql = "SELECT ETOSF.* FROM EI_TRADE_MASTER ETM INNER JOIN EI_TRADE_ISAIDS ETI ON ETM.PARTKEY = ETI.PARTKEY " +
								"INNER JOIN EI_TRADE_DOCUMENT ETD ON ETI.ISAIDKEY = ETD.ISAIDKEY " +
								"INNER JOIN EI_TRADE_ORH_SORT_FIELDS ETOSF ON ETD.DOCUMENTKEY = ETOSF.ETD_REC_ID WHERE PARTNER = ? AND TSETID = ? AND ETD.LOC = ?";
			
			querySortFieldsPstmt =  conn.prepareStatement(sortFieldsSql);

			//portable way of getting fields from ORH
			queryOrhRecsPstmt = conn.prepareStatement("SELECT * FROM \"TBH_TransactionBatch\" TBH INNER JOIN \"ORH_OrderHeader\" ORH ON TBH.\"BatchID\" = ORH.\"TBH_BatchID\" WHERE TBH.\"BatchID\" = ?");
			
			//This gets all the ORHs associated with the batch
			queryOrhRecsPstmt.setString(1,batchId);
			ResultSet orhRecsRs = queryOrhRecsPstmt.executeQuery();
			while (orhRecsRs.next())
			{
				String partner = orhRecsRs.getString("Partner");
				String tsetId = orhRecsRs.getString("SetID");
				int orhSurrogate = orhRecsRs.getInt("ORH_SurrogateNumber");
				String loc = orhRecsRs.getString("Location");
																																				
				//now go through all sort fields for this message and attempt to copy fields to ORH
				if (useIsaIds)
				{
					querySortFieldsPstmt.setString(1,fenvatraIsaId);
					querySortFieldsPstmt.setString(2,partnerIsaId);
					querySortFieldsPstmt.setString(3,tsetId);
					querySortFieldsPstmt.setString(4,loc);
				}
				else
				{
					querySortFieldsPstmt.setString(1,partner.trim());
					querySortFieldsPstmt.setString(2,tsetId);
					querySortFieldsPstmt.setString(3,loc);
				}
				
				ResultSet sortFieldsRs = querySortFieldsPstmt.executeQuery();
				HashMap<String, String> destFieldToValueHash = new HashMap<String, String>();
				OneToManyHash srcTableAndFieldHash = new OneToManyHash();
				
				boolean hasData = false;
				
				while (sortFieldsRs.next()) //get all fields to be updated for this ORH
				{
					hasData = true;
					String srcTable = trimOrReturnNull(sortFieldsRs.getString("FROM_TABLE"));
					String srcField = trimOrReturnNull(sortFieldsRs.getString("FROM_FIELD"));	
					String destField = trimOrReturnNull(sortFieldsRs.getString("TO_FIELD"));
					String qualifierField = trimOrReturnNull(sortFieldsRs.getString("QUALIFIER_FIELD"));
					String qualifierValue = trimOrReturnNull(sortFieldsRs.getString("QUALIFIER_VALUE"));														
					
					srcTableAndFieldHash.addIfAllNotNullAndNotEmpty(srcTable,srcField,destField);

					//get value
					int type = sortFieldsRs.getMetaData().getColumnType(6);
					String sql = " FROM \"" + srcTable + "\" WHERE \"TBH_BatchID\" = ? AND \"ORH_SurrogateNumber\" = " + orhSurrogate;		
										
					if (qualifierField != null && qualifierValue != null)
					{
						sql += " AND \"" + qualifierField + "\" = ";
						
						//numeric values go in without quotes
						if (type == Types.BIGINT || type == Types.INTEGER)
							sql += qualifierValue;
						else
							sql += "'" + qualifierValue + "'";
					}
					
					sql = "SELECT \"" + srcField +"\"" + sql;
	
					PreparedStatement valuesPstmt = conn.prepareStatement(sql);
					try
					{
						valuesPstmt.setString(1,batchId);
						ResultSet valuesRs = valuesPstmt.executeQuery();
						if (valuesRs.next())
						{
							destFieldToValueHash.put(srcTableAndFieldHash.retriveDestination(srcTable, srcField), valuesRs.getObject(1) + "");											
						}
						else
						{
							String msg = "No recs found in " + srcTable + " for BatchID " + batchId + " & ";
								msg += " ORH_Surr ";
								msg += orhSurrogate;						
							
							if (qualifierField != null && qualifierValue != null)
								msg += " & qualifierField " + qualifierField + " & qualifierValue " + qualifierValue;					
																					
							throw new Exception(msg);
						}
					}
					finally
					{
						closeObject(valuesPstmt);
					}
					
				} //end while loop
				
				if (!hasData)
				{
					String msg = useIsaIds ? (fenvatraIsaId + "," + partnerIsaId + "," + tsetId + "," + loc + "]"):(partner + "," + tsetId + "," + loc + "]");
					throw new Exception("No sort fields found for [" + msg);
				}
								
				//update ORH
				Iterator it = srcTableAndFieldHash.getParentHash().keySet().iterator();
				while (it.hasNext())
				{
					String table = (String) it.next();
					String sql = "UPDATE \"ORH_OrderHeader\" SET ";
					TreeSet<String> destFields = new TreeSet<String>();
					destFields.addAll(destFieldToValueHash.keySet()); //get new TreeSet so destField will be in alphabetical order (just for consistency, not required)
					Iterator iterator = destFields.iterator();
					String fields = "";
					while (iterator.hasNext())
					{
						String next = iterator.next() + ""; //convert for no-nulls
						fields += next + " = ?,";
					}
					fields = fields.substring(0,fields.length() - 1); //strip off last comma
					sql += fields + " WHERE \"TBH_BatchID\" =? AND "; //make sure ONLY records for this batch are touched
					sql +=  "\"ORH_SurrogateNumber\" =?";
					pstmt = conn.prepareStatement(sql);
					
					iterator = destFields.iterator();
					int i = 1;
					while (iterator.hasNext())
					{
						pstmt.setString(i,destFieldToValueHash.get(iterator.next()));
						++i;
					}
					
					pstmt.setString(i++,batchId);
					pstmt.setInt(i++,orhSurrogate);
					pstmt.executeUpdate();
				
				} //end while
				
			} // end while
			
			if (queryOrhRecsPstmt != null)
				try {queryOrhRecsPstmt.close();} catch (Exception ex) {}

			queryOrhRecsPstmt = conn.prepareStatement("SELECT * FROM \"TBH_TransactionBatch\" TBH INNER JOIN \"ORH_OrderHeader\" ORH ON TBH.\"BatchID\" = ORH.\"TBH_BatchID\" WHERE TBH.\"BatchID\" = ? ORDER BY SORT_1, SORT_1, SORT_1, SORT_1, SORT_5");
			queryOrhRecsPstmt.setString(1,batchId);
				
		}
		catch (Exception ex)
		{
			logger.error("Error in populateSortFields:", ex);
			throw ex;
		}
		finally
		{
			closeObject(pstmt);
			closeObject(queryOrhRecsPstmt);
			closeObject(querySortFieldsPstmt);
			closeObject(conn);
		}
	}
	
	/**
	 * Builds update statements setting null fields to defaults (' ' for character columns, 0 otherwise) and prints them
	 * @param propertiesFile - properties file for constructing JDBC DB driver class
	 * @param batchId - batch to be processed
	 * @throws Exception
	 */
	public static void changeNullsToDefaults(String propertiesFile, String batchId) throws Exception
	{
		logger.info("Entered changeNullsToDefaults");
		Connection conn = null;
		Properties prop = new Properties();
		PreparedStatement pstmt = null;
		
		try
		{
			HashMap<String, String> tableToBatchFieldHash = new HashMap<String, String>(); //table to batch field that matches
			tableToBatchFieldHash.put("\"TBH_TransactionBatch\"", "\"BatchID\"");
			tableToBatchFieldHash.put("\"ORH_OrderHeader\"", "\"TBH_BatchID\"");
			tableToBatchFieldHash.put("\"TOT_Totals\"", "\"TBH_BatchID\"");
			tableToBatchFieldHash.put("\"NAM_NNames\"", "\"TBH_BatchID\"");
			tableToBatchFieldHash.put("\"MSG_Messages\"", "\"TBH_BatchID\"");
			tableToBatchFieldHash.put("\"Lot_LotInformation\"", "\"TBH_BatchID\"");
			tableToBatchFieldHash.put("\"ITM_ItemDetails\"", "\"TBH_BatchID\"");
			tableToBatchFieldHash.put("\"DSC_Description\"", "\"TBH_BatchID\"");
			tableToBatchFieldHash.put("\"DAT_Dates\"", "\"TBH_BatchID\"");
			
			prop.load(new FileInputStream(propertiesFile));
			Class.forName(prop.getProperty("className"));
			conn = DriverManager.getConnection(prop.getProperty("dbUrl"), prop.getProperty("dbUser"), prop.getProperty("dbPassword"));
			Iterator<String> it = tableToBatchFieldHash.keySet().iterator();
			while (it.hasNext()) //for each table
			{
				String table = it.next();
				String field = tableToBatchFieldHash.get(table);
				pstmt = conn.prepareStatement("SELECT * FROM " + table + " WHERE " + field + " = ?");
				pstmt.setString(1, batchId.trim());
				ResultSet rs = pstmt.executeQuery();
				ResultSetMetaData rsmd = rs.getMetaData();
				HashMap<Integer, Object> nullColumns = null; //colNum, columnValueToSet (could be a number or string with ticks around it)
				if (rs.next()) //then get each field that has null value
				{
					nullColumns = new HashMap<Integer, Object>();
					int numCols = rsmd.getColumnCount();
					for (int i = 1; i <= numCols; ++i)
					{
						if (rs.getObject(i) == null)
						{
							//now have to determine what to set field to...if string then ' ' if number then 0
							int type = rsmd.getColumnType(i);
							Object obj;
							if (type == Types.CHAR || type == Types.VARCHAR)
								obj = "\' \'";
							else
								obj = 0;
							
							nullColumns.put(i,obj);
						}
					} //end for
					
					if (nullColumns.size() > 0) //if there are no null columns for the current table, there is nothing to update
					{
						StringBuffer sql = new StringBuffer();
						sql.append("UPDATE " + table + " SET ");
						Iterator<Integer> fieldIterator = nullColumns.keySet().iterator();
						
						while (fieldIterator.hasNext()) //for each null column
						{
							int pos = fieldIterator.next();
							sql.append(rsmd.getColumnName(pos)).append("=").append(nullColumns.get(pos)).append(",");
						}
						
						sql.deleteCharAt(sql.length() -1); //remove last comma
						System.out.println(sql.toString());
					}
				}// end if rs.next
			}
		}
		catch (Exception ex)
		{
			logger.error("Error:" , ex);
			throw ex;
		}
		finally
		{
			closeObject(pstmt);
			closeObject(conn);
		}
	}
	
	public static void setLastOrh(String conPropFile, String batchId) throws Exception
	{
		logger.info("Entered setLastOrh");
		Connection conn = null;
		
		PreparedStatement selectMaxPstmt = null;
		PreparedStatement updatePstmt = null;
		
		Properties prop = new Properties();
		
		try
		{
			prop.load(new FileInputStream(conPropFile));
			Class.forName(prop.getProperty("className"));
			conn = DriverManager.getConnection(prop.getProperty("dbUrl"), prop.getProperty("dbUser"), prop.getProperty("dbPassword"));
			selectMaxPstmt = conn.prepareStatement("SELECT MAX(DOC_CNTRL_NUM) FROM \"ORH_OrderHeader\" WHERE \"TBH_BatchID\" = ?");
			selectMaxPstmt.setString(1,batchId.trim());
			
			ResultSet rs = selectMaxPstmt.executeQuery();
			if (!rs.next())
				throw new Exception("Batch " + batchId + " not found!");
			
			updatePstmt = conn.prepareStatement("UPDATE \"ORH_OrderHeader\" SET SEQUENCE_INDICATOR = ? WHERE \"TBH_BatchID\" = ? AND DOC_CNTRL_NUM = ?");
			updatePstmt.setString(1, "L");
			updatePstmt.setString(2,batchId.trim());
			updatePstmt.setInt(3,rs.getInt(1));
			updatePstmt.executeUpdate();
		}
		catch (Exception ex)
		{
			logger.error("Error in setLastOrh:",ex);
			throw ex;
		}
		finally
		{
			closeObject(selectMaxPstmt);
			closeObject(updatePstmt);
			closeObject(conn);
		}
	}
	
	/**
	 * Appends data from srcFile onto the end of destFile, skipping header lines after the first
	 * @param srcFileName - source file to append from
	 * @param destFileName - file to be appended onto (a unique name next to the source is generated if empty)
	 * @param deleteSrcFile - whether to delete the source file afterwards
	 * @return - canonical path of the destination file
	 * @throws Exception
	 */	
	public static String concatenateFiles(String srcFileName, String destFileName, boolean deleteSrcFile) throws Exception
	{
		logger.info("Entered concatenateFiles");
		BufferedReader bReader = null;
		FileWriter fWriter = null;
		File srcFile = null;
		File destFile = null;
		boolean appended = false;

		String finalName = destFileName;
		
		try
		{
			srcFile = new File(srcFileName);
			if (finalName == null || finalName.trim().equals(""))
				finalName = generateUniqueName(srcFile.getName());

			destFile = (destFileName == null || destFileName.trim().equals("")) ? new File(srcFile.getParentFile(), finalName) : new File(finalName);
			

			bReader = new BufferedReader(new FileReader(srcFile));
			
			fWriter = new FileWriter(destFile,true);		
			
			boolean isFirstInDest = !destFile.exists() || destFile.length() == 0; //if file is empty don't prepend EOL char
			
			String eolChar = System.getProperty("line.separator");
			String line = bReader.readLine();
			if (line == null)
				throw new Exception("Source file " + srcFile.getCanonicalPath() + " was empty.");
			
			
			//need to break up line on spaces as TCA may have picked spaces as column (field) delimiter
			String[] columnHeadings = line.split("\\s+");
			String headerLinePrefix = columnHeadings[0];
				
			//remove lines starting (prefixed) with headerLinePrefix in cases where this isn't the first file 
			do
			{
				if (isFirstInDest || !line.startsWith(headerLinePrefix)) //only write first line from first file
				{
					if (isFirstInDest)
						fWriter.write(line);
					else
						fWriter.write(eolChar + line);
				}
					
				isFirstInDest = false;
				line = bReader.readLine(); //should return null at EOF
				
			}
			while (line != null);
			fWriter.flush();
			appended = true;
		}
		catch (Exception ex)
		{
			logger.error("Error:",ex);
			throw ex; //rethrow exception to driver
		}
		finally
		{
			closeObject(bReader);
			closeObject(fWriter);
			
			//try to delete the source file once its lines were appended
			if (srcFile != null && deleteSrcFile && appended)
			{
				try
				{
					srcFile.delete();
				}
				catch (Exception e) { logger.error("Error in concatenateFiles:",e); }
			}
		}
		
		return destFile.getCanonicalPath();
	}
	
	/**
	 * Appends detail instructions onto end of header file.
	 * @param directory - directory containing the files
	 * @param headerFile - file to append to
	 * @param detailFile - file to append from
	 * @throws Exception
	 */
	public static void mergeFiles(String directory, String headerFile, String detailFile) throws Exception
	{
		logger.info("Entered mergeFiles.  Please start using FenvatraFunctions.mergeTFMFiles.");
		FenvatraFunctions.mergeTFMFiles(directory, headerFile, detailFile);
	}
	
	public static void closeObject(Object obj) throws Exception
	{
		if (obj != null)
		{
			if (obj instanceof ResultSet)
			{
				try {((ResultSet) obj).close();} catch (Exception ex) {logger.warn("Error closing object: " + ex.getMessage());}
			}
			else if (obj instanceof Connection)
			{
				try {((Connection) obj).close();} catch (Exception ex) {logger.warn("Error closing object: " + ex.getMessage());}
			}
			else if (obj instanceof Statement)
			{
				try {((Statement) obj).close();} catch (Exception ex) {logger.warn("Error closing object: " + ex.getMessage());}
			}
			else if (obj instanceof Reader)
			{
				try {((Reader) obj).close();} catch (Exception ex) {logger.warn("Error closing object: " + ex.getMessage());}
			}
			else if (obj instanceof Writer)
			{
				try {((Writer) obj).close();} catch (Exception ex) {logger.warn("Error closing object: " + ex.getMessage());}
			}
			else if (obj instanceof InputStream)
			{
				try {((InputStream) obj).close();} catch (Exception ex) {logger.warn("Error closing object: " + ex.getMessage());}
			}
			else if (obj instanceof OutputStream)
			{
				try {((OutputStream) obj).close();} catch (Exception ex) {logger.warn("Error closing object: " + ex.getMessage());}
			}
			else
			{
				Exception ex = new Exception("Close object not supported for " + obj.getClass());
				logger.error("Close object not supported for " + obj.getClass(),ex);
				throw ex;
			}
		}
	}
	
	/**
	 * Returns true if object is null
	 * @param o
	 * @return
	 */
	public static Boolean isNull(Object o)
	{
		return o == null;
	}
	
	
	/**
	 * Internal function for converting the given data string to a StorageID token or returning the passed in token
	 * @param data - will be a String (fileName) or StorageID
	 * @return - a StorageID token pointing to the contents of the passed in data
	 * @throws Exception
	 */
	public static StorageID returnStorageId(Object data) throws Exception
	{
		logger.info("Entered returnStorageId");
		StorageID result = null;
		try
		{
			if (data.getClass() == String.class)
			{
				String fileName = (String) data;
				result = FileToStorageNode.doConvert(fileName);
			}
			else if (data.getClass() == StorageID.class)			
				result = (StorageID) data;				
			else
				throw new Exception("return storage node not defined for object of type " + data.getClass());
			
		}
		catch (Exception ex)
		{
			logger.error("Error:",ex);
			throw ex;
		}

		return result;
	}
	
	/**
	 * returns just the name of the file for the given file name (strips off all path info)
	 * @param fileName - the fileName to trip
	 * @return - just the name of the passed in file
	 */
	public static String getFileName(String fileName)
	{
		File file = new File(fileName);
		return file.getName();
	}
	
	/**
	 * Creates filename using the passed in parameters
	 * @param partner - partner
	 * @param siteId - siteId
	 * @param duns - duns
	 * @param fileType - fileType
	 * @param other - the 'creator'
	 * @param extension - the file's extension
	 * @param delimiter - the character delimiting the file's sections
	 * @return - the generated filename	
	 */
	public static String createFileName(String partner, Object siteId, String duns, String fileType, String other, String extension, String delimiter)
	{
		logger.info("Entered createFileName");
		StringBuilder sb = null;
		
		try
		{
			sb = new StringBuilder();
			sb.append(partner != null ? partner.trim() : "").append(delimiter);
			sb.append(siteId != null ? siteId : "").append(delimiter); //don't use trim because siteId may not be a String
			sb.append(duns != null ? duns.trim() : "").append(delimiter);
			sb.append(fileType != null ? fileType.trim() : "").append(delimiter);
			sb.append(other != null ? other.trim() : "");
			sb.append(extension != null ? extension.trim() : "");
			
			
		}
		catch (RuntimeException e)
		{
			logger.error("Error:" ,e);
			throw e; //rethrow exception to driver
		}
		
		logger.info("fileName result: " + sb.toString());
		return sb.toString();
	}
	
	/**
	 * parses fields from given filename using given delimiter
	 * @param fileName - the fileName to parse
	 * @param delimiter - the character delimiting the file's sections
	 * @return - ArrayWrapper containing all the fields identifiable in the filename (partner, location id, duns, etc)
	 * @throws Exception
	 */
	public static ArrayWrapper parseFileName(String fileName, String delimiter) throws Exception
	{
		logger.info("Entered parseFileName");
		logger.debug("fileName: " + fileName);
		logger.debug("delimiter: " + delimiter);
		
		ArrayWrapper array = null;
		File file = new File(fileName);
		
		try
		{
			Object[] fields = file.getName().split(delimiter);
			Object[] fields2 = new Object[fields.length];
			//copy into a plain Object array
			for (int i=0;i<fields.length;++i)
			{
				fields2[i] = fields[i];
			}
			
			//want the siteID to be in numeric form
			fields2[1] = new Integer(fields2[1].toString());
			array = new ArrayWrapper(fields2);
		}
		catch (Exception e)
		{
			logger.error("Error in parseFileName: ",e);
			throw e;
		}
		
		logger.debug(Arrays.toString(array.getArray()));
		return array;
	}
	
	public static String generateUniqueName(String origFileName)
	{
		SimpleDateFormat collisionFormatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		
		String[] sections = origFileName.split("\\.");
		
		int startReplace = 0;
		if (sections.length > 1)
			startReplace = origFileName.length() - sections[sections.length -1].length() - 1; //add one so includes period
		
		return origFileName.substring(0,startReplace) + "_" + collisionFormatter.format(new java.util.Date()) + origFileName.substring(startReplace);
		
	}
	
	public static void runCustomMethod(String connPropFile, String partner, String tsetid, String direction, String loc, Object parameters) throws Exception
	{
		logger.info("entered runCustomMethod method");
		Connection conn = null;
		
		PreparedStatement selectMethodPstmt = null;
		
		Properties prop = new Properties();
		Object[] params = null;
		ArrayList<Object> paramList = null;
		ContextPoint2 context = null;
		HashMap hash = null;
		
		partner = trimOrReturnNull(partner);
		tsetid = trimOrReturnNull(tsetid);
		direction = trimOrReturnNull(direction);
		
		if (parameters.getClass() == StorageID.class) //a StorageID pointing to the contextPoint2 was passed in
		{
			InputStream is = null;
			ObjectInputStream in = null;
			try
			{
				is = StorageBroker.getInputStream(((StorageID) parameters).getId());
				in = new ObjectInputStream(is);
				context = (ContextPoint2) in.readObject();
			}
			finally
			{
				closeObject(in);
			}
		}
		else if (parameters.getClass() == HashMap.class)
			hash = (HashMap) parameters;
		else
			throw new Exception("Type " + parameters.getClass() + " not supported.");
		
		logger.debug("partner: " + partner);
		logger.debug("tsetid:" + tsetid);
		logger.debug("direction:" + direction);
		logger.debug("loc:" + loc);
		loc = trimOrReturnNull(loc);

		try
		{
			prop.load(new FileInputStream(connPropFile));
			Class.forName(prop.getProperty("className"));
			conn = DriverManager.getConnection(prop.getProperty("dbUrl"), prop.getProperty("dbUser"), prop.getProperty("dbPassword"));
			
			String  sql = "SELECT CUSTOM_PROCESS_CLASS, CUSTOM_PROCESS_METHOD FROM EI_TRADE_MASTER ETM INNER JOIN EI_TRADE_ISAIDS ETI ON ETM.PARTKEY = ETI.PARTKEY " +
						 "INNER JOIN EI_TRADE_DOCUMENT ETD ON ETD.ISAIDKEY = ETI.ISAIDKEY " +
						 "WHERE ETM.PARTNER = ? AND ETD.TSETID = ? AND ETD.DIRECTION = ? AND ETD.LOC = ? AND CUSTOM_PROCESS_CLASS IS NOT NULL AND CUSTOM_PROCESS_METHOD IS NOT NULL AND CUSTOM_PROCESS_CLASS <> ' ' AND CUSTOM_PROCESS_METHOD <> ' '";						
		
			selectMethodPstmt = conn.prepareStatement(sql);
			selectMethodPstmt.setString(1,partner);
			selectMethodPstmt.setString(2,tsetid);
			selectMethodPstmt.setString(3,direction);
			selectMethodPstmt.setString(4,loc);
			
			ResultSet rs = selectMethodPstmt.executeQuery();
			
			String className = null;
			String methodSignature = null;
			if (rs.next())
			{
				className = trimOrReturnNull(rs.getString("CUSTOM_PROCESS_CLASS"));
				methodSignature = trimOrReturnNull(rs.getString("CUSTOM_PROCESS_METHOD"));

				//if values not null
				if (className != null && methodSignature != null)
				{
					//now ensure there were no others
					if (rs.next())
					{
						closeObject(rs);
						throw new Exception("Multiple records match criteria: [" + partner + "," + tsetid + "," + direction + "," + loc + "]");
					}
					
					closeObject(rs);
					
					//the parameters are built dynamically based on the method signature
					String[] values = methodSignature.split("[\\(\\,\\) ]+"); //split on parenthesis, commas, or spaces just to be safe
					
					String methodName = values[0];
					Class[] stringArg = {String.class};
					paramList = new ArrayList<Object>();

					for (int j=1;j<values.length;j+=2)
					{
						Object value = null;
						Class classType = Class.forName(values[j]);
						
						String paramName = values[j + 1].trim();
						
						Constructor stringConstructor = classType.getConstructor(stringArg);
						if (context != null)
						{
							value = stringConstructor.newInstance(context.get(paramName).trim());
							paramList.add(value);
						}
						else if (hash != null)
						{								
							value = stringConstructor.newInstance(hash.get(paramName).toString().trim());
							paramList.add(value);
						}

					}

					Class targetClass = Class.forName(className);
					params = paramList.toArray();

					Class[] parameterTypes = new Class[params.length];
					//values holds the methodName followed by (datatype, paramName) pairs, so the datatypes are at the odd indexes
					for (int i=1;i<=params.length;++i)
						parameterTypes[i-1] = Class.forName(values[i*2 -1]);
					Method method = targetClass.getMethod(methodName, parameterTypes);
					method.invoke(null, params); //null cause its static method						
				} // end if className != null and methodSignature != null
			} // end if rs.next()
		} //end try
		catch (Exception ex)
		{
			logger.error("Error: ",ex);
			throw ex;
		}
		finally
		{
			closeObject(selectMethodPstmt);
			closeObject(conn);
		}
		
	}
	
	/**
	 * Check database for number of processing parameters
	 * @param connPropFile properties for constructing JDBC connection
	 * @param partner partner name
	 * @param tsetid message code
	 * @param direction message direction ("I" or "O")
	 * @param loc location name (if applicable)
	 * @return number of processing params, or -1 if no match found
	 * @throws Exception
	 */
	public static Long lookupProcessingParams(String connPropFile, String partner, String tsetid, String direction, String loc) throws Exception
	{
		logger.info("entered lookupProcessingParams method");
		Connection conn = null;
		
		PreparedStatement selectMethodPstmt = null;
		
		Properties prop = new Properties();
		partner = trimOrReturnNull(partner);
		tsetid = trimOrReturnNull(tsetid);
		direction = trimOrReturnNull(direction);
		loc = trimOrReturnNull(loc);
		
		logger.debug("partner: " + partner);
		logger.debug("tsetid:" + tsetid);
		logger.debug("direction:" + direction);
		logger.debug("loc:" + loc);
		Integer numParams = null;
		Long result = new Long(-1);
		
		try
		{
			prop.load(new FileInputStream(connPropFile));
			Class.forName(prop.getProperty("className"));
			conn = DriverManager.getConnection(prop.getProperty("dbUrl"), prop.getProperty("dbUser"), prop.getProperty("dbPassword"));
			
			String  sql = "SELECT NUM_PROCESSING_PARAMS FROM EI_TRADE_MASTER ETM INNER JOIN EI_TRADE_ISAIDS ETI ON ETM.PARTKEY = ETI.PARTKEY " +
						 "INNER JOIN EI_TRADE_DOCUMENT ETD ON ETD.ISAIDKEY = ETI.ISAIDKEY " +
						 "WHERE ETM.PARTNER = ? AND ETD.TSETID = ? AND ETD.DIRECTION = ? AND ETD.LOC = ? AND CUSTOM_PROCESS_CLASS IS NOT NULL " +
						 "AND CUSTOM_PROCESS_METHOD IS NOT NULL AND NUM_PROCESSING_PARAMS IS NOT NULL AND CUSTOM_PROCESS_CLASS <> ' ' AND CUSTOM_PROCESS_METHOD <> ' '";
			logger.debug("sql is: " + sql);
			selectMethodPstmt = conn.prepareStatement(sql);

			selectMethodPstmt.setString(1,partner);
			selectMethodPstmt.setString(2,tsetid);
			selectMethodPstmt.setString(3,direction);
			selectMethodPstmt.setString(4,loc);
			
			ResultSet rs = selectMethodPstmt.executeQuery();
			
			if (rs.next()) //means match found
			{
				numParams = rs.getInt("NUM_PROCESSING_PARAMS");
				result = new Long(numParams.intValue());

				//now ensure there were no others
				if (rs.next())
					throw new Exception("Multiple records match criteria: [" + partner + "," + tsetid + "," + direction + "," + loc + "]");
				
				closeObject(rs);
			}
			else
				logger.info("No match found");

		} //end try
		catch (Exception ex)
		{
			logger.error("Error: ",ex);
			throw ex;
		}
		finally
		{
			closeObject(selectMethodPstmt);
			closeObject(conn);
		}
		return result;
	}
	
	/**
	 * Returns the current date
	 * @return
	 */
	public static java.util.Date getCurrentDate()
	{
		return new Date(System.currentTimeMillis());
	}
	
	/**
	 * Parses the given string to an Integer
	 * @param s
	 * @return
	 */
	public static Integer parseInteger(String s) throws Exception
	{
		try
		{
			return Integer.parseInt(s);
		}
		catch (Exception ex) {logger.error("Error:",ex); throw ex; }
	}

	//***************Testing only***********
	public static void outputStorageNode(StorageID token) throws Exception
	{
		BufferedReader bReader = null;

		try
		{
			System.out.println("storage node");
			if (token == null)
				throw new Exception("StorageID token was null!");
			
			bReader = new BufferedReader(new InputStreamReader(StorageBroker.getInputStream(token.getId())));
			String line = bReader.readLine();
			StringBuilder sb = new StringBuilder();
			while (line != null)
			{
				sb.append(line + System.getProperty("line.separator"));
				line = bReader.readLine();
			}
				
			System.out.println("storageNode contents: " + sb);
		}
		catch (Exception ex)
		{
			logger.error("Error: ",ex);
			throw ex;
		}
		finally
		{
			closeObject(bReader);
		}
	}
	
	public static void testNum(Object o)
	{
		System.out.println(o.getClass().getName());
	}
	public static void main(String[] args)
	{
		
		try
		{
			PropertyConfigurator.configure("logger.properties");
			
			long start = System.currentTimeMillis();
			
			long end = System.currentTimeMillis();
			
			System.out.println("time: " + (end - start) / 1000.0);
		}
		catch (Exception ex)
		{			
		}

	}

}
