package com.fenvatra.extol.bps;

import com.fenvatra.bj.orders.BJOrderPreProcessor;
import com.fenvatra.extol.FenvatraEbiActions;
import com.fenvatra.extol.ExtolEventSender;
import com.fenvatra.extol.FileSplitter;
import com.fenvatra.extol.lean.ShipperLoadPlan;
import com.fenvatra.extol.xml.ContentRouterHandler;
import com.fenvatra.extol.xml.XMLContentRouter;
import com.fenvatra.util.DBConnection;
import com.fenvatra.util.FileUtilities;
import com.fenvatra.util.PropertyUtils;
import com.fenvatra.util.RunTFMWeekly;
import com.extol.businessprocess.ArrayWrapper;
import com.extol.storage.StorageBroker;
import com.extol.storage.StorageID;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Static helpers for file, storage and database work in business processes. The class holds no
 * state but the logger, and only countFilesInDir needs an instance.
 */
public class FenvatraFunctions 
{
    private static final Logger logger = Logger.getLogger(FenvatraFunctions.class);
	
 	/**
 	 * This method tests whether a file exists.
 	 */
 	public static boolean fileExists(String path, String fileName)
 		throws Exception
 	{
	 	logger.info("entered fileExists.");
 	    logger.debug("path: " + path);
 	    logger.debug("fileName: " + fileName);
 	    
	 	String fullName = "";
	 	boolean retVal = false;
 	    
 		try
 		{
		    // The separator is added only when the path lacks one. For example, "/in" and "/in/"
		    // both give "/in/a.txt".
		    if ( path.endsWith(File.separator))
		    {
		        fullName = new StringBuffer(path).append(fileName).toString();
		    }
		    else
		    {
		        fullName = new StringBuffer(path).append(File.separator).append(fileName).toString();
		    }
		    
		    File file = new File(fullName);
		    retVal = file.exists();
		    
		    return retVal;
 		}
 		catch ( Exception ex )
 		{
 		    logger.error("Error occurred in fileExists: ", ex);
 		    throw ex;
 		}
 	}
 	
 	/**
 	 * This method retrieves the EBI relative path
 	 */
 	public static String getEBIPath(String propertyFile, String partner, String setID, String location)
 		throws Exception
 	{
	 	logger.info("entered getEBIPath.");
 	    logger.debug("propertyFile: " + propertyFile);
 	    logger.debug("partner: " + partner);
 	    logger.debug("setID: " + setID);
 	    logger.debug("location: " + location);
 	    
 		Connection connection = null;
 		PreparedStatement statement = null;
 		ResultSet resultSet = null;
 					
 		String result = null;
 		Properties properties = null;
 		DBConnection dbConnection = null;
 		
 		try
 		{
		    // A null or blank property file falls back to the fixed staging properties path. The
		    // same fallback is used in getEBICompressType, getLeanShipperLoadPlan and
		    // getPartnerAndEMailNotification.
		    propertyFile = (propertyFile != null && !propertyFile.trim().equals("")) ? propertyFile : "/extol/EBI/fenvatra_custom/staging_database.properties";
		    properties = new Properties();
		    properties.load( new FileInputStream(propertyFile) );
		    // defaultPath is the result when no row matches, and also when the first row's value
		    // is null or blank.
		    result = properties.getProperty("defaultPath");
		    
		    dbConnection = new DBConnection();
		    dbConnection.load(propertyFile);
		    
		    connection = dbConnection.connect();
		    
		    String sql = "SELECT DOC.EBI_PROCESS_TYPE " +
		    		"FROM EI_TRADE_MASTER ETM " +
		    		"INNER JOIN EI_TRADE_DOCUMENT DOC ON ETM.PARTKEY = DOC.PARTKEY " +
		    		"WHERE ETM.PARTNER = ? AND DOC.TSETID = ? AND DOC.LOC = ? AND DOC.DIRECTION = ?";
		    
		    statement = connection.prepareStatement(sql);
		    
		    statement.setString(1, partner);
		    statement.setString(2, setID);
		    statement.setString(3, location);
		    // Only outbound ("O") document rows are looked up. Only the first row is used if
		    // several match.
		    statement.setString(4, "O");
		    
		    resultSet = statement.executeQuery();
		    
		    if ( resultSet.next() )
		    {
				result = resultSet.getString(1);
				
		        if ( result != null )
		        {
					if ( result.trim().equals(""))
					{
						result = properties.getProperty("defaultPath");
					}
					else
					{
						result = result.trim();
					}
				}
				else
				{
					result = properties.getProperty("defaultPath");
				}
		    }
 		
		    logger.debug("return: " + result);
		    return result;
 		}
 		catch(Exception e)
 		{
 		    logger.error("Exception occurred in getEBIPath: ", e);
 			throw e;
 		}
 		finally
 		{
 			closeObject(resultSet);
 			closeObject(statement);
 			closeObject(connection);
 		}
 	}
 	
 	/**
 	 * This method retrieves the EBI compress type.
 	 */
 	public static String getEBICompressType(String propertyFile, String partner, String setID, String location)
 		throws Exception
 	{
	 	logger.info("entered getEBICompressType.");
 	    logger.debug("propertyFile: " + propertyFile);
 	    logger.debug("partner: " + partner);
 	    logger.debug("setID: " + setID);
 	    logger.debug("location: " + location);
 	    
 		Connection connection = null;
 		PreparedStatement statement = null;
 		ResultSet resultSet = null;
 					
 		String result = null;
 		Properties properties = null;
 		DBConnection dbConnection = null;
 		
 		try
 		{
		    propertyFile = (propertyFile != null && !propertyFile.trim().equals("")) ? propertyFile : "/extol/EBI/fenvatra_custom/staging_database.properties";
		    properties = new Properties();
		    properties.load( new FileInputStream(propertyFile) );
		    // defaultCompressType is the result when no row matches or when the value is null or
		    // blank. Other values are trimmed.
		    result = properties.getProperty("defaultCompressType");
		    
		    dbConnection = new DBConnection();
		    dbConnection.load(propertyFile);
		    
		    connection = dbConnection.connect();
		    
		    String sql = "SELECT DOC.EBI_COMPRESS_TYPE " +
		    		"FROM EI_TRADE_MASTER ETM " +
		    		"INNER JOIN EI_TRADE_DOCUMENT DOC ON ETM.PARTKEY = DOC.PARTKEY " +
		    		"WHERE ETM.PARTNER = ? AND DOC.TSETID = ? AND DOC.LOC = ? AND DOC.DIRECTION = ?";
		    
		    statement = connection.prepareStatement(sql);
		    
		    statement.setString(1, partner);
		    statement.setString(2, setID);
		    statement.setString(3, location);
		    statement.setString(4, "O");
		    
		    resultSet = statement.executeQuery();
		    
		    if ( resultSet.next() )
		    {
				result = resultSet.getString(1);
				
		        if ( result != null )
		        {
					if ( result.trim().equals(""))
					{
						result = properties.getProperty("defaultCompressType");
					}
					else
					{
						result = result.trim();
					}
				}
				else
				{
					result = properties.getProperty("defaultCompressType");
				}
		    }
 		
		    logger.debug("return: " + result);
		    return result;
 		}
 		catch(Exception e)
 		{
 		    logger.error("Exception occurred in getEBICompressType: ", e);
 			throw e;
 		}
 		finally
 		{
 			closeObject(resultSet);
 			closeObject(statement);
 			closeObject(connection);
 		}
 	}
 	
 	/**
 	 * This method closes a Connection, Statement, ResultSet, Input Stream, Output Stream, Reader, Writer,
 	 * or Socket.
 	 * 
 	 * @param obj - the object to be closed.
 	 */
 	public static void closeObject(Object obj)
		throws RuntimeException
	{
	 	// A null argument is ignored. Close failures for the supported types are only logged, so
	 	// closing in a finally block never replaces an exception already thrown.
	 	if(obj != null)
	 	{
	 		// The first matching type wins, so an object that is, for example, both a Reader and
	 		// something else is closed as a Reader.
	 		if(obj instanceof ResultSet)
	 		{
	 			try
	 			{
	 				((ResultSet)obj).close();
	 			}
	 			catch(Exception ex)
	 			{
	 			    logger.warn("Error closing object: " + ex.getMessage());
	 			}
	 		}
	 		else if(obj instanceof Connection)
	 		{
	 			try
	 			{
	 				((Connection)obj).close();
	 			}
	 			catch(Exception ex)
	 			{
	 			    logger.warn("Error closing object: " + ex.getMessage());
	 			}
	 		}
	 		else if(obj instanceof Statement)
	 		{
	 			try
	 			{
	 				((Statement)obj).close();
	 			}
	 			catch(Exception ex)
	 			{
	 			    logger.warn("Error closing object: " + ex.getMessage());
	 			}
	 		}
	 		else if(obj instanceof Reader)
	 		{
	 			try
	 			{
	 				((Reader)obj).close();
	 			}
	 			catch(Exception ex)
	 			{
	 			    logger.warn("Error closing object: " + ex.getMessage());
	 			}
	 		}
	 		else if(obj instanceof Writer)
	 		{
	 			try
	 			{
	 				((Writer)obj).close();
	 			}
	 			catch(Exception ex)
	 			{
	 			    logger.warn("Error closing object: " + ex.getMessage());
	 			}
	 		}
	 		else if(obj instanceof InputStream)
	 		{
	 			try
	 			{
	 				((InputStream)obj).close();
	 			}
	 			catch(Exception ex)
	 			{
	 			    logger.warn("Error closing object: " + ex.getMessage());
	 			}
	 		}	
	 		else if(obj instanceof OutputStream)
	 		{
	 			try
	 			{
	 				((OutputStream)obj).close();
	 			}
	 			catch(Exception ex)
	 			{
	 			    logger.warn("Error closing object: " + ex.getMessage());
	 			}
	 		}	
	 		else if(obj instanceof Socket)
	 		{
	 			try
	 			{
	 				((Socket)obj).close();
	 			}
	 			catch(Exception ex)
	 			{
	 			    logger.warn("Error closing object: " + ex.getMessage());
	 			}
	 		}
	 		else
	 		{
	    	    // Any other type is an error, so every object passed here must be one of the
	    	    // listed kinds.
	    	    RuntimeException ex = new RuntimeException("Close object not supported for " + obj.getClass());
	    	    logger.error("Close object not supported for " + obj.getClass(), ex );
	 			throw ex;
	 		}
	 	}
	}
	
	public static boolean moveFile(String sourceDirectoryName,
			String sourceFileName, String destDirectoryName,
			String destFileName, String retries) throws Exception {
		
	 	logger.info("entered moveFile.");
 	    logger.debug("sourceDirectoryName: " + sourceDirectoryName);
 	    logger.debug("sourceFileName: " + sourceFileName);
 	    logger.debug("destDirectoryName: " + destDirectoryName);
 	    logger.debug("destFileName: " + destFileName);
 	    
		boolean bRetVal = false;
		String fullSrcFile = "";
		String fullDestFile = "";

	    if ( sourceDirectoryName.endsWith(File.separator))
	    {
	        fullSrcFile = new StringBuffer(sourceDirectoryName).append(sourceFileName).toString();
	    }
	    else
	    {
	        fullSrcFile = new StringBuffer(sourceDirectoryName).append(File.separator).append(sourceFileName).toString();
	    }
	    
	    if ( destDirectoryName.endsWith(File.separator))
	    {
	        fullDestFile = new StringBuffer(destDirectoryName).append(destFileName).toString();
	    }
	    else
	    {
	        fullDestFile = new StringBuffer(destDirectoryName).append(File.separator).append(destFileName).toString();
	    }

		//===============================================//
		//
		// Check to see if we can move the file.  If it is
		// locked we cannot.
		//
		//===============================================//
		File dest;
		File file;
		boolean isOkToMove = false;
		
		file = new File(fullSrcFile);
		
		// The lock file checked is the source name plus ".lock" in the source directory, as
		// createLockFile makes it. The retries value is passed to it unchanged.
		isOkToMove = checkForLockFile(sourceDirectoryName, sourceFileName, retries);
		
		if ( isOkToMove )
		{
			dest = new File(fullDestFile);
			
			//===============================================//
			// Check to see if the file exists and if so rename //
			// it to something else.  renameTo will not overwrite.
			// The file will be renamed with a timestamp //
			// appended.
			//===============================================//
			if ( dest.exists() )
			{
			    logger.info("File Exists...renaming.");
				
				// renameTo does not overwrite, so an existing target gets an underscore and a
				// 17-digit yyyyMMddHHmmssSSS stamp appended after its full name, extension
				// included.
				dest = new File(generateUniqueNameTimestamp(fullDestFile));
				logger.info("New name = " + dest.getCanonicalPath());
			}
			
			// renameTo reports failure by returning false rather than throwing, so the caller must
			// check the result.
			bRetVal = file.renameTo(dest);
		}
		else
		{
		    logger.error("Unable to move file.  File is locked.");
		}
		
		return bRetVal;
	}
	
	
	/**
	 * This function creates a temporary lock file for a file in order
	 * to lock it so that it cannot be processed by any other processes.
	 */
	public static boolean createLockFile(String path, String fileName)
		throws Exception
	{
	 	logger.info("entered createLockFile.");
 	    logger.debug("path: " + path);
 	    logger.debug("fileName: " + fileName);
 	    
		String lockFileName = "";
		boolean b = false;
		
		try
		{
			//===============================================//
			// Here we check if the path ends with a separator
			// This is important because if we add a separator
			// and one was already there we will have two, which
			// is invalid for the pathname
			//===============================================//
		    if ( path.endsWith(File.separator))
		    {
		        lockFileName = new StringBuffer(path).append(fileName).append(".lock").toString();
		    }
		    else
		    {
		        lockFileName = new StringBuffer(path).append(File.separator).append(fileName).append(".lock").toString();
		    }
			
			File file = new File(lockFileName);
			// createNewFile checks and creates in one step and returns false if the lock already
			// exists, so two callers cannot both get true.
			b = file.createNewFile();
		}
		catch( Exception e )
		{
		    logger.error("Error occurred in createLockFile.", e);
		    throw e;
		}
		
		logger.debug("result: " + b);
		return b;
	}	
	
	/**
	 * This function attempts to delete a temporary lock file.
	 */
	public static boolean deleteLockFile(String path, String fileName)
		throws Exception
	{
	 	logger.info("entered deleteLockFile.");
 	    logger.debug("path: " + path);
 	    logger.debug("fileName: " + fileName);
 	    
		boolean b = false;
		
		try
		{
			String lockFileName = "";
			
			//===============================================//
			// Here we check if the path ends with a separator
			// This is important because if we add a separator
			// and one was already there we will have two, which
			// is invalid for the pathname
			//===============================================//
		    if ( path.endsWith(File.separator))
		    {
		        lockFileName = new StringBuffer(path).append(fileName).append(".lock").toString();
		    }
		    else
		    {
		        lockFileName = new StringBuffer(path).append(File.separator).append(fileName).append(".lock").toString();
		    }
		    	
				    
			File file = new File(lockFileName);
			// delete() returns false instead of throwing when there is no lock file.
			b = file.delete();
		}
		
		catch( Exception e )
		{
		    logger.error("Error occurred in deleteLockFile", e);
		    throw e;
		}
		
		logger.debug("result: " + b);
		return b;
	}	
	
	
	/**
	 * This method attempts to see if a particular file is lock by checking to see if
	 * a temporary lock file exists.
	 */
	public static boolean checkForLockFile(String path, String fileName, String count) 
		throws Exception
	{
	 	logger.info("entered checkForLockFile.");
 	    logger.debug("path: " + path);
 	    logger.debug("fileName: " + fileName);
 	    logger.debug("count: " + count);
 	    
		boolean isAvailable = false;//default to false
		
		try 
		{
			String lockFileName = "";
			
			//===============================================//
			// Here we check if the path ends with a separator
			// This is important because if we add a separator
			// and one was already there we will have two, which
			// is invalid for the pathname
			//===============================================//
		    if ( path.endsWith(File.separator))
		    {
		        lockFileName = new StringBuffer(path).append(fileName).append(".lock").toString();
		    }
		    else
		    {
		        lockFileName = new StringBuffer(path).append(File.separator).append(fileName).append(".lock").toString();
		    }
				    
			// count is the number of checks, one second apart. For example, "5" waits up to about
			// five seconds. Zero or a negative value returns false without checking, and a
			// non-numeric value throws NumberFormatException.
			int counter = Integer.parseInt(count);
			
			for (int x = 0; x < counter; x++) 
			{
				File file = new File(lockFileName);
		
				// A new File is built on each pass, but exists() queries the file system every
				// time anyway. The loop stops as soon as the lock is gone.
				if ( !file.exists() ) 
				{
					isAvailable = true;
					break;
				}
			
				Thread.sleep(1000);
			}
		
		}//end try
		catch( Exception e ) 
		{
		    logger.error("Error occurred in checkForLockFile", e);
		    throw e;
		}//end catch
		
		logger.debug("result: " + isAvailable);
		return isAvailable;
	}//end
	
	
	/**
	 * This method tests a stream to see if it is an EDI stream.
	 */
	public static boolean doesContainEDIData(StorageID storageID)
		throws Exception
	{
	 	logger.info("entered doesContainEDIData.");
 	    logger.debug("doesContainEDIData StorageID: " + storageID);
 	    
		boolean doesContainData = false;
		BufferedReader reader = null;
	    int c = -1;
	    int pos = 0;
	    char delimiter = 0;
	    StringBuffer buffer = null;
		
	    // Characters are decoded with the platform default charset.
	    reader = new BufferedReader(new InputStreamReader(StorageBroker.getInputStream(storageID.getId())));
	    buffer = new StringBuffer();
	    
	    // Read in the first line
	    c = reader.read();
	    
	    // Search for the delimiter...If the stream does not begin
	    // with enough data to contain a tag and newline char we will abort
	    // early.
    	while ( c != -1 && pos < 106 )
	    {
		    buffer.append((char)c);
		    c = reader.read();
		    pos++;
	    }

	    // Streams of 106 characters or fewer return false without any further reading.
	    if ( c != -1 )
	    {
		    // Get the delimiter
		    delimiter = buffer.charAt(105);
		    logger.debug("doesContainEDIData Delimiter: " + delimiter);
		    
		    // Read to the second line
    	    while ( c != -1 && c != delimiter )
		    {
			    c = reader.read();
		    }
		    
		    // Read in the third line
    	    if ( c != -1 )
    	    {
	    	    StringBuffer stringBuffer = new StringBuffer();

    	    	c = reader.read();
    			while (	c != -1 && c != delimiter)
    			{
    				// Spaces and control characters are dropped, so a segment read as "\nST 01"
    				// becomes "ST01" and passes the "ST" test.
    				if ( c > ' ' )
        			{
    					stringBuffer.append((char)c);
        			}
				     c = reader.read();
    			}
    			
    			// log the line
    			logger.debug("doesContainEDIData Third line: " + stringBuffer.toString());
    			// True only when the segment after the first delimiter found from index 106 onward
    			// begins with "ST".
    			doesContainData = stringBuffer.toString().startsWith("ST");
    	    }
	    }
	    
		reader.close();
		logger.debug("doesContainEDIData result: " + doesContainData);
		
		return doesContainData;
	}
	
	/**
	 * This method takes a storage node and wraps the data to the specified line length,
	 * padding each line with spaces and ending it with CR LF, and returns the result
	 * in a new storage node.
	 * 
	 * @param node - the stored data to be wrapped
	 * @param lineLength - length of lines
	 */
	public static StorageID wrapLinesinFile(StorageID node, Long lineLength) throws Exception 
	{
	    int lineLengthInt = lineLength.intValue();
	    logger.debug("entered wrapLinesinFile");
	    
		StorageID returnNode = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		
		try 
		{
			in = new BufferedInputStream(StorageBroker.getInputStream(node.getId()));
			// The wrapped copy goes into non-persistent storage, unlike the persistent nodes made
			// by stripHex85Chars and convertStringToStorageID.
			returnNode = new StorageID(StorageBroker
					.createNonPersistentStorageLocation());
			out = new BufferedOutputStream(StorageBroker.getOutputStream(
					returnNode.getId(), false));

			// data variables
			int data = in.read();
			// Two extra bytes hold the CR LF. The buffer is refilled with spaces after every
			// write, so a short final line is padded to full width.
			byte[] line = new byte[lineLengthInt + 2];
			Arrays.fill(line, new Integer(' ').byteValue());
			int counter = 0;
			boolean isFinished = (data == -1) ? true : false;

			// continue until the entire file has been read
			while (!isFinished) 
			{

				// we always strip the carriage returns because the line
				// lengths will begin a new line when they need to
				if ((data != '\n') && (data != '\r') && (data != -1)) 
				{
					// read() returns 0 to 255 or -1, and -1 never reaches this line. Bytes are
					// copied unchanged, with no charset decoding.
					line[counter] = new Integer(data).byteValue();
					counter++;	
				}//end if

				// This block check to see if we have filled up a line with characters.
				// we write this line and continue reading.
				if ((counter == lineLengthInt) ||
					((data == -1) && (counter > 0))) 
				{
					line[lineLengthInt] = new Integer('\r').byteValue();
					line[lineLengthInt + 1] = new Integer('\n').byteValue();
					out.write(line);
					Arrays.fill(line, new Integer(' ').byteValue());
					counter = 0;
					isFinished = (data == -1) ? true : false;
				}//end if
				else if (data == -1)
				{
					// end of input with nothing left to write
					isFinished = true;
				}
				
				data = in.read();
			}//end while

			// flush any data and close streams
			out.flush();
		} 
		catch (Exception ex) 
		{
		    logger.error("Error in wrapLinesinFile:", ex );
			throw ex;
		} 
		finally
		{
		    // The input is closed first. Closing the output flushes anything still buffered.
		    closeObject(in);
		    closeObject(out);
		}
		
		return returnNode;
	}//end wrapLinesInFile()
				
	/**
	 * This method takes a generic number object and converts it to an int.
	 */
	public static Integer convertNumToInt(Number num) throws Exception
	{
	    Integer integer = null;
	    logger.debug("convertNumToInt input: " + num);
	    
	    try 
	    {
	       // intValue truncates a fraction and keeps only the low 32 bits of a long. For example,
	       // 3.9 gives 3. A null argument throws NullPointerException, which is logged and
	       // rethrown.
	       integer = Integer.valueOf(num.intValue());
	    }
	    catch (Exception ex) 
	    {
	        logger.error("Error parsing int:", ex);
	        throw ex;
	    }
	    
	    return integer;
	}
	
	/**
	 * This is the core of the "content router" mechanism designed to service the needs
	 * of external non-EDI file triggers for EBI/EX.
	 * <p>
	 * The connPropFile parameter takes the path of the database connection properties file.
	 *
	 * 
	 * @param parent - the directory of the file which triggered the route.
	 * @param fileName - This is the name of the file which triggered the route.
	 * @param connPropFile - This is the name of the property file which is used to connect to the DB.
	 * @param data - The data to be passed into the event.
	 * @param stopAfterMatch - If true the processing of routing rules stops after a match occurs.
	 *                                              If false all routing rules are evaluated.
	 */
	public static void routeNonEdiFile(String parent, String fileName, String connPropFile, Object data, Boolean stopAfterMatch) 
		throws Exception 
	{
	    logger.debug("entered routeNonEdiFile");
	    logger.debug("connPropFile:" + connPropFile);

	    Properties properties = new Properties();
	    Connection conn = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    ExtolEventSender sender;
	    
	    try
	    {
	    	properties.load(new FileInputStream(connPropFile));
	    	// Loads the JDBC driver class named by className before DriverManager is asked for a
	    	// connection.
	    	Class.forName(properties.getProperty("className"));
	    	conn = DriverManager.getConnection(properties
	    			.getProperty("dbUrl"), properties
	    			.getProperty("dbUser"), properties
	    			.getProperty("dbPassword"));
	    	stmt = conn.createStatement();
	    	// The query has no ORDER BY, so when stopAfterMatch is true, which matching rule fires
	    	// depends on the database's row order.
	    	rs = stmt
	    			.executeQuery("SELECT * FROM EI_TRADE_NON_EDI_EVENTS WHERE STATUS = 'A'");
	    	sender = new ExtolEventSender();

		    boolean doMore = true;
		    int numMatches = 0;
    	    String separator = System.getProperty("file.separator");
            // Rules are matched against the parent, a separator and the name, with no check for a
            // trailing separator. With a null parent, only the bare name is matched.
            String fullFileName = (parent != null) ? parent + separator + fileName : fileName;
            logger.debug("fullFileName in routeNonEdiFile: " + fullFileName);

		    while(rs.next() && doMore)
		    {
		        String regex = rs.getString("FILE_NAME_REGEX");

		        //
		        // Do the filename match...If we get a match then collect all of the 
		        // event subscriber specific information and trigger any required events.
		        //
		    	if (fullFileName.matches(regex) )
		    	{
		    	    logger.info("routeNonEdiFile matched " + regex );
		    	    numMatches++;
		    		
		    	    // Get any event params so that they can be applied to the event and retrieve the
		    	    // event type.  If we have event params then we need to add them to the properties.
		    	    java.util.Properties eventProps = new java.util.Properties();
		    	    String tmp = rs.getString("EVENT_PARAMS");
		    	    String eventParams = (tmp == null) ? tmp : tmp.trim();
		    	    if ( eventParams != null && eventParams.length() > 0 )
		    	    {
		    	    	// Replace | with new line
		    	    	eventParams = eventParams.replaceAll("\\|", "\n");
		    	    	
		    	        // Change to a property list
		    	        eventProps.load(new java.io.ByteArrayInputStream(eventParams.getBytes()));
		    	    }
		    	    
		    	    // filename attribute must be added so users can access it
		    	    eventProps.put("filename", fileName); 
		    	    if(parent != null)
		    	    {
		    	        eventProps.put("directory", parent);
		    	    }
		    	    tmp = rs.getString("EVENT_TYPE");
		    	    String eventType = (tmp == null) ? tmp : tmp.trim();

		    		// Send the event...
		    	    sender.sendEventPropsAndPayload( eventType, eventProps, data );
		    		
		    		// Set the continue value based on the value
		    		// of the stopAfterMatch parameter.
		    		doMore = !stopAfterMatch.booleanValue();
		    	}
		    }
		    
	    	// A file with no matching active rule is an error for the caller, not a silent skip.
	    	if ( numMatches == 0 )
	    	{
	    		throw new Exception("Non EDI file router found no matches for filename '" + fullFileName + "'");
	    	}
	    	else
	    	{
        	    logger.info("Non EDI file router found " + numMatches + ", with stopAfterMatch=" + stopAfterMatch );
	    	}
	    }
	    catch( Exception ex ) 
	    {
	        logger.error("Error in routeNonEdiFile:", ex );
	        throw ex;
	    }
	    finally
	    {
	        closeObject(rs);
	        closeObject(stmt);
	        closeObject(conn);
	    }
	}
	
	/**
	 * This method parses a String into a Long.
	 */
	public static Long parseLong(Object input) throws Exception 
	{
	    logger.debug("entered parseLong");

		// The text is not trimmed, so "12 " throws NumberFormatException, and a null input throws
		// NullPointerException.
		return new Long(input.toString());
	}
	
	/**
	 * This method parses a String into an integer.
	 */
	public static Integer parseInteger(Object input) throws Exception 
	{
	    logger.debug("entered parseInteger");
	    
	    // Same rules as parseLong: the text is not trimmed, and a null input throws
	    // NullPointerException.
	    return new Integer(input.toString());
	}
	
	/**
	 * Appends a timestamp to the given file name to avoid name collisions.
	 *	
	 */
	public static String generateUniqueNameTimestamp(String origFileName) 
	{
		
		// A new formatter is built on every call because SimpleDateFormat is not safe to share
		// between threads. Two calls in the same millisecond still give the same name.
		SimpleDateFormat collisionFormatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return origFileName + "_" + collisionFormatter.format(new Date());
		
	}
	
	public static boolean makeDirectory(String directoryName) {
		
		boolean b  = false;
		File file = new File(directoryName);
		
		if (file.exists())
		{
			b = true;
		}
		else
		{
			// mkdir creates only the last level, so a missing parent gives false. An existing path
			// returns true even if it is a regular file.
			b = file.mkdir();	
		}
		
		return b;
		
	}

	public static void mergeTFMFiles(String directory, String headerFile, String detailFile) throws Exception
	{
		logger.info("Entered mergeFiles");
		
		try
		{
			File dir = new File(directory);
			// listFiles returns null for a missing directory, so the loop throws
			// NullPointerException, which is logged and rethrown.
			File[] files = dir.listFiles();
			
			for (File f : files)
			{
				// Sources are appended without being deleted. Files with other names are only
				// reported on standard output.
				if (f.getName().startsWith("INVD_810"))
				{
					concatenateFiles(f.getCanonicalPath(), detailFile, false);
				}
				else if (f.getName().startsWith("INVH_810"))
				{
					concatenateFiles(f.getCanonicalPath(), headerFile, false);
				
				}
				else
				{
					System.out.println("Not valid type: " + f.getName());
				}				
			}
		}
		catch (Exception ex)
		{
			logger.error("Error:", ex);
			throw ex;
		}
	}
	
	public static String concatenateFiles(String srcFileName, 
												 String destFileName,
												 boolean deleteSrcFile) 
	throws Exception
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
			
			// With no destination, the output is the source name plus a timestamp, placed in the
			// source directory.
			if ( finalName == null || finalName.trim().equals("") )
			{
				// no destination passed in so we generate it and put it in
				// the source directory.
				finalName = generateUniqueNameTimestamp(srcFile.getName());
			}
		
			// The choice tests destFileName, not finalName, so a generated name is always resolved
			// against the source's parent directory.
			destFile = ( destFileName != null && !destFileName.trim().equals("") ) 
				? new File(finalName)
				: new File(srcFile.getParentFile(), finalName);

			// open up a buffered reader to the source
			bReader = new BufferedReader(new FileReader(srcFile));
			
			// open a file writer to the destination
			fWriter = new FileWriter(destFile, true);			
			
			// FileWriter in append mode has already created the destination by this point, so
			// exists() is always true here. Only the zero-length test detects a destination that
			// was new or empty, and so decides whether the header line is written.
			boolean isFirstInDest = !destFile.exists() || destFile.length() == 0;
			String eolChar = System.getProperty("line.separator");
			
			String line = bReader.readLine();
			
			// Check for a null line immediately...This would be bad...
			if (line == null)
			{
				// An empty source is an error, and nothing is appended.
				throw new Exception("Source file " + srcFile.getCanonicalPath() + " was empty.");
			}
			
			// Get the row header
			String[] columnHeadings = line.split("\\s+");
			String headerLinePrefix = columnHeadings[0];
			
			do 
			{
				// Any line starting with the header prefix counts as a header and is written only
				// when the destination was empty. The header therefore appears once in a
				// destination built from several sources, and data lines that happen to begin with
				// the prefix are dropped too.
				if (isFirstInDest || line.startsWith(headerLinePrefix))
				{
					if (isFirstInDest)
					{
						fWriter.write(line);
					}
				}//end if
				else
				{
					// The line separator is written before each data line, not after it. Each
					// append therefore continues on a new line, and the destination never ends
					// with a separator.
					fWriter.write(eolChar + line);
				}//end else
			
				isFirstInDest = false;
				line = bReader.readLine();
			} 
			while (line != null);
			fWriter.flush();
			appended = true;
		}
		catch (Exception ex) 
		{
			logger.error("Error:", ex);
			throw ex;
		} 
		finally 
		{
			closeObject(bReader);
			closeObject(fWriter);
			
			// delete the source file if the user chose and its lines were appended...
			if (srcFile != null && deleteSrcFile && appended) 
			{
				try 
				{
					srcFile.delete();
				} 
				catch (Exception e) 
				{
					logger.error("Error in concatenateFiles:", e);
				}
			}
		}

		// This is reached only on success, so destFile is always set here.
		return destFile.getCanonicalPath();
	}
	
	public static boolean runTFMWeekly(String propertiesFile, String startDate, String emailAddress) throws Exception
	{
		logger.info("Entered runTFMWeekly");
		boolean b = false;
		
		try
		{
			// Returns true or throws, and never returns false.
			RunTFMWeekly runTFMWeekly = new RunTFMWeekly(propertiesFile, startDate, emailAddress);
			runTFMWeekly.execute();
			b = true;
		}
		catch (Exception ex)
		{
			logger.error("Error:", ex);
			throw ex;
		}
		
		return b;
	}

	/**
	 * Convenience function which returns true if string parameter is not null and there is some
	 * character data after data.trim().
	 */
	public static boolean stringContainsData(String data)
	{
		return data != null && data.trim().length() > 0;
	}
	
	public static StorageID stripHex85Chars(StorageID storageID)
		throws Exception
	{
		BufferedInputStream buff = null;
		try 
		{
			logger.info("Entered stripHex85Chars");
	
			buff = new BufferedInputStream(StorageBroker.getInputStream(storageID.getId()));
			int inChar = buff.read();
			StringBuilder sb = new StringBuilder();
			int counter = 1;
			
			while (inChar != -1) 
			{
				// Each byte with value 133 becomes '~'. Every other byte is kept as a char and
				// re-encoded with the default charset on output.
				if (inChar == (char)133)
				{
					logger.debug("Character 133 found.");
					sb.append("~");
				}
				else
					sb.append((char)inChar);
				
				inChar = buff.read();
				counter++;
			}
			
			// The whole modified content is logged at info level.
			logger.info("Modified Stream: " +  sb.toString());
			
			StorageID returnID = new StorageID(StorageBroker.createPersistentStorageLocation());
			OutputStream outputStream = StorageBroker.getOutputStream(returnID.getId(), false);
			// The stored bytes use the default charset, so non-ASCII characters may not match the
			// input bytes.
			outputStream.write(sb.toString().getBytes());
			outputStream.flush();
			outputStream.close();
			
			logger.info("Exiting stripHex85Chars");
			
			return returnID;
			
		} catch (Exception ex) {
			logger.error("Error in stripHex85Chars: ", ex);
			throw ex;
		} finally {
			closeObject(buff);
		}
	}
	
	/**
	 * This method will evaluate a regular expression and see if any files in the
	 * directory match.
	 */
	public static boolean directoryContainsFile(String regex, String directory) throws Exception
	{
		boolean foundMatch = false;
		// The pattern is compiled before the directory check, so an invalid regex throws
		// PatternSyntaxException first.
		Pattern pattern = Pattern.compile(regex);
		File file = new File(directory);
        Matcher matcher;
		if (file.isDirectory())
		{
			String[] fileNames = file.list();
			
			for(String fileName : fileNames)
			{
				matcher = pattern.matcher(fileName);
				// The whole file name must match. The search stops at the first match.
				if (matcher.matches()) 
				{
					foundMatch = true;
					break;
				}
			}
		}
		else {
			// A missing path and a regular file both fail here.
			Exception exception = new Exception(directory + " is not a valid directory."
											  + " Please specify a valid directory name for the function.");
			logger.error(exception);
			throw exception;
		}
		return foundMatch;
	}
	
	public static void routeXMLFile(String parent, String connPropFile, StorageID data, Boolean stopAfterMatch, String uniqueElementPos)
		throws Exception
	{
		logger.info("Entered routeXMLFile");
		// The stream is read once to extract the routing key, then closed before routing.
		InputStream inputStream = new BufferedInputStream(StorageBroker.getInputStream(data.getId()));
		ContentRouterHandler contentRouterHandler = new ContentRouterHandler();
		// uniqueElementPos must be a decimal integer, or NumberFormatException is thrown before
		// any parsing.
		contentRouterHandler.setUniqueElementCount(Integer.parseInt(uniqueElementPos));
		XMLContentRouter contentRouter = new XMLContentRouter(inputStream, contentRouterHandler);
		String routePattern = contentRouter.getKey();
		
		if (routePattern == null)
		{
			Exception exception = new Exception(
					"An error occurred while processing the XML input stream." +
					"  A tag value could not be retrieved for element " +
					contentRouterHandler.getUniqueElementCount());
			logger.error(exception);
			throw exception;
		}
		
		inputStream.close();
		// The key extracted from the XML takes the place of the file name, so routing rules must
		// match the parent, a separator and the key. The StorageID, not the closed stream, is what
		// goes on as the event payload.
		routeNonEdiFile(parent, routePattern, connPropFile, data, stopAfterMatch);
	}
	
	/**
	 * This method safely creates a BufferedReader based on the data class of the data parameter.
	 * The user must call close on the returned BufferedReader.
	 */
	public static BufferedReader getBufferedReader(Object data) throws Exception
	{
		BufferedReader bReader = null;
		// Classes are compared exactly, so subclasses and other CharSequence types such as
		// StringBuffer are rejected. A null argument throws NullPointerException.
		if(data.getClass() == String.class)
		{
			// A String is treated here as a file path, as in getInputStream below.
			bReader = new BufferedReader(new FileReader((String)data));
		}
		else if( data.getClass() == StringBuilder.class)
		{
			bReader = new BufferedReader(new StringReader(((StringBuilder)data).toString()));
		}
		else if( data.getClass() == StorageID.class)
		{
			bReader = new BufferedReader(new InputStreamReader(StorageBroker.getInputStream(((StorageID)data).getId())));
		}
		else if( data.getClass() == File.class)
		{
			bReader = new BufferedReader(new FileReader((File)data));
		}
		else
		{
			throw new Exception("Unsupported data class: " + data.getClass());
		}
		return bReader;
	}
	
	/**
	 * This method safely creates an InputStream based on the data class of the data parameter.
	 * The user must call close on the returned InputStream.
	 */
	public static InputStream getInputStream(Object data) throws Exception
	{
		InputStream in = null;
		if(data.getClass() == String.class)
		{
			in = new FileInputStream((String)data);
		}
		else if( data.getClass() == StringBuilder.class)
		{
			in = new ByteArrayInputStream(((StringBuilder)data).toString().getBytes());
		}
		else if( data.getClass() == StorageID.class)
		{
			in = StorageBroker.getInputStream(((StorageID)data).getId());
		}
		else if( data.getClass() == File.class)
		{
			in = new FileInputStream((File)data);
		}
		else
		{
			throw new Exception("Unsupported data class: " + data.getClass());
		}
		return in;
	}
	
	/**
	 * Creates a Properties object from the specified file name.
	 * 
	 * @param  fileName the name of the file to load properties from
	 * @return the properties representing the contents of the file
	 * @throws IOException if there is an error reading the file
	 */
	public static Properties createProperties(String fileName)
		throws IOException
	{
	    FileInputStream fis = null;
	    Properties prop = new Properties();
	    
	    try
	    {
		    fis = new FileInputStream(fileName);
		    // The stream is closed even when load fails.
		    prop.load(fis);
	    }
	    finally
	    {
	        closeObject(fis);
	    }
	    
	    return prop;
	}
	
	/**
	 * This method retrieves a shipment collection of lean load plans from the database.
	 * 
	 * @param batchID - Batch ID to find load plans for.
	 * @param connPropFile - Connection properties file to the db.
	 * @return ArrayWrapper of load plans as strings.
	 */
	public static ArrayWrapper getLeanShipperLoadPlan(String batchID, String connPropFile)
 		throws Exception
 	{
	 	logger.info("entered getLeanShipperLoadPlan.");
 	    logger.debug("batchID: " + batchID);
 	    logger.debug("connPropFile: " + connPropFile);
 	    
 		Connection connection = null;
 		PreparedStatement statement = null;
 		ResultSet resultSet = null;
 					
 		Properties properties = null;
 		DBConnection dbCon = null;
 		
 		// LinkedHashMap keeps first-seen order, so plans come out in ORH_SurrogateNumber order as
 		// the query sorts them.
 		LinkedHashMap<String, ShipperLoadPlan> loadPlans = new LinkedHashMap<String, ShipperLoadPlan>();
 		ArrayList<String> retList = new ArrayList<String>();
 		
 		try
 		{
		    connPropFile = (connPropFile != null && !connPropFile.trim().equals("")) ? connPropFile : "/extol/EBI/fenvatra_custom/staging_database.properties";
		    properties = new Properties();
		    properties.load( new FileInputStream(connPropFile) );
		    dbCon = new DBConnection();
		    // The connection is configured from the already-loaded Properties rather than by
		    // reading the file a second time.
		    dbCon.parseProperties(properties);
		    connection = dbCon.connect();
		    
		    String sql = "SELECT \"ReferenceID\", \"Location\", \"PurchaseOrderNumber\", \"USER_3\", \"ORH_SurrogateNumber\" FROM \"ORH_OrderHeader\" " +
		    		"where \"TBH_BatchID\" = ? " +
		    		" GROUP BY \"ReferenceID\", \"Location\", \"PurchaseOrderNumber\", \"USER_3\", \"ORH_SurrogateNumber\" " +
		    		"ORDER BY \"ORH_SurrogateNumber\" ";
		    
		    statement = connection.prepareStatement(sql);
		    
		    statement.setString(1, batchID);
		    
		    resultSet = statement.executeQuery();
		    
		    while ( resultSet.next() )
		    {
		    	String leanID = resultSet.getString(1);
		    	String location = resultSet.getString(2);
		    	String poNum = resultSet.getString(3);
		    	String eventType = resultSet.getString(4);
		    	
		    	// USER_3 carries the event type. Only "LC" and "LV" are handled, and other rows
		    	// are skipped with a warning.
		    	if ( !"LC".equals(eventType) && !"LV".equals(eventType))
		    	{
		    		logger.warn("Received unhandled lean event." +
		    				"\nLean ID: " + leanID + "\n" +
		    				"Location: " + location + "\n" +
		    				"Batch ID: " + batchID + "\n" +
		    				"Event Type: " + eventType);
		    		continue;
		    	}

		    	// The key is the lean ID, so LC and LV rows for the same ID build one plan.
		    	if ( loadPlans.containsKey( leanID ))
		    	{
		    		ShipperLoadPlan loadPlan = loadPlans.get( leanID );
		    		
		    		if ( "LV".equals(eventType) )
		    		{
		    			// If it is a verify load event, then we set the lean ID
		    			loadPlan.setLeanLoadID(leanID);
		    		}
		    		else
		    		{
		    			// If it is a pick then we add the PO number
		    			loadPlan.addPONumber(leanID, location, poNum );
		    		}
		    		
		    	}
		    	else
		    	{
		    		ShipperLoadPlan loadPlan = new ShipperLoadPlan();
		    		
		    		if ( "LV".equals(eventType) )
		    		{
		    			// If it is a verify load event, then we set the lean ID
		    			loadPlan.setLeanLoadID(leanID);
		    		}
		    		else
		    		{
		    			// If it is a pick then we add the PO number
		    			loadPlan.addPONumber(leanID, location, poNum );
		    		}
		    		
		    		loadPlans.put(leanID, loadPlan );
		    	}
		    }
		    
		    // Loop over the load plans and put them into the return value
		    Iterator<ShipperLoadPlan> planIterator = loadPlans.values().iterator();
		    
		    while (planIterator.hasNext())
		    {
		    	ShipperLoadPlan loadPlan = planIterator.next();
		    	
		    	// Verify valid load plan...A valid load plan has a load id...
		    	// if it does not something has gone awry...
				if ( loadPlan.getLeanLoadID() == null )
				{
					String message = "Load Plan data could not be found for batch number " + batchID;
					logger.error(message);
					throw new Exception(message);
				}
				else
				{
					retList.add(loadPlan.toString());
				}
		    }//end while
		    
		    // Convert the array list to a string[].
		    String[] results = new String[retList.size()];
		    // The typed array keeps the wrapped elements as String rather than Object.
		    retList.toArray(results);
		    
		    logger.debug("return: " + results);
		    
		    return new ArrayWrapper(results);
		    
 		}
 		catch(Exception e)
 		{
 		    logger.error("Exception occurred in getLeanShipperLoadPlan: ", e);
 			throw e;
 		}
 		finally
 		{
 			closeObject(resultSet);
 			closeObject(statement);
 			closeObject(connection);
 		}
 	}
	
	/**
	 * This method takes a string value and inserts it into a storage node.
	 * 
	 * @param data - String data to be inserted into a storage node
	 */
	public static StorageID convertStringToStorageID(String data) throws Exception
	{
		logger.debug("Entered convertStringToStorageID");
		logger.debug("data: " + data);
		
		StorageID returnID;
		
		// Check inputs for validity...
		if ( data == null )
		{
			// A null value is rejected explicitly. An empty string still creates an empty
			// persistent node.
			String errorMessage = "Data value was null. Null values are not supported.";
			logger.error(errorMessage);
			throw new Exception(errorMessage);
		}
		
		try
		{
			// Create the storage node and insert the data.
			returnID = new StorageID(StorageBroker.createPersistentStorageLocation());
			OutputStream outputStream = StorageBroker.getOutputStream(returnID.getId(), false);
			// The string is stored with the platform default charset.
			outputStream.write(data.getBytes());
			outputStream.flush();
			outputStream.close();
		}
		catch(Exception e)
		{
			logger.error("Error occurred while creating storage node from string.", e);
			throw e;
		}
		
		return returnID;
	}
	
	/**
	 * This method parses a string value with a custom delimiter and returns the substring found
	 * at the element position.
	 * 
	 * @param value - string value to parse
	 * @param delimiter - String delimiter
	 * @param pos - Element Position to be returned
	 * @return String - Element Value
	 */
	public static String substringWithDelimiter(String value, String delimiter, Long pos) throws Exception
	{
		// FenvatraEbiActions.substringWithDelimiter reads its inputs from indexes 1 to 3 and writes
		// the result to index 0, which is read back below. A null pos throws before the call.
		Object[] params = new Object[4];
		params[1] = value;
		params[2] = delimiter;
		params[3] = pos.toString();
		
		try
		{
			FenvatraEbiActions.substringWithDelimiter(params, null, null);
		}
		catch(Exception e)
		{
			logger.error("Error occurred while retrieving substring value.", e);
			throw e;
		}
		
		return params[0].toString();
	}
	
	
    /**
     * This function tests the database connection.  This test is designed to make sure
     * that connections are not being left open.
     *
     */
    public static void testConnections(String propFileName, Long numTries, Boolean usePool) throws Exception
    {
        Connection conn = null;
        logger.info(propFileName);
        // numTries is unboxed on every loop test, so a null value fails before the first try.
        logger.info(numTries);
        long start = System.currentTimeMillis();
        
        try
        {
            Properties properties = PropertyUtils.createProperties(propFileName);

            // Check to see if we are using a connection pool
            if ( !"true".equalsIgnoreCase(properties.getProperty("org.fenvatra.useConnPool")) && !usePool )
            {
	            // The driver class must be loaded before DriverManager can supply connections for
	            // dbUrl.
	            Class.forName(properties.getProperty("className"));
	            
	            for ( int i=0; i<numTries; i++)
	            {
		            // connection
		            conn = DriverManager.getConnection(properties.getProperty("dbUrl"), properties.getProperty("dbUser"), properties.getProperty("dbPassword"));
		            
		            // start a select
		            Statement s = conn.createStatement();
		            ResultSet rs = s.executeQuery("SELECT * FROM EI_TRADE_FTP_PARTNER");
		            rs.next();
		            
		            // Close everything up.
		            s.close();
		            conn.close();
		            
		            // This logs at i = 0 and then every 1000 iterations.
		            if ( (i%1000) == 0 )
		            {
		                logger.info(i + ":");
		            }
	            	
	            }// end for

			}
            else // use connection pool...
            {
            	for ( int i=0; i<numTries; i++)
	            {
		            // A new InitialContext and lookup is made on every pass, so each try includes
		            // the lookup cost.
		            InitialContext ctx = new InitialContext(properties);
		            DataSource ds = (DataSource) ctx.lookup(properties.getProperty("connJndiName"));
		            conn = ds.getConnection();
		            
		            // start a select
		            Statement s = conn.createStatement();
		            ResultSet rs = s.executeQuery("SELECT * FROM EI_TRADE_FTP_PARTNER");
		            rs.next();
		            
		            // Close everything up.
		            s.close();
		            conn.close();
		            
		            if ( (i%1000) == 0 )
		            {
		                logger.info(i + ":");
		            }
	            	
	            }// end for
            }
            
            long end = System.currentTimeMillis();
            
            logger.info("time for test conns: " + ( (end - start)/1000.0 ) );
        }
        catch ( Throwable t )
        {
            logger.error("Error:", t );
        }
    }

	/**
	 * This method splits the specified string based on the specified delimiter.  An ArrayWrapper object
	 * is returned containing the elements.  If the user passes in a file name with a delimiter the
	 * method will get the file name first.
	 */
	public static ArrayWrapper splitString(String inputString, String delimiterRegex, Boolean isFileName) 
		throws Exception
	{
		logger.info("Entered splitString");
		logger.debug("fileName: " + inputString);
		logger.debug("delimiter: " + delimiterRegex);
		
		ArrayWrapper array = null;
		// With isFileName true the directory part is removed first. For example, "/in/A_1.txt"
		// split on "_" gives ["A","1.txt"].
		String resolved = (isFileName.booleanValue()) ? (new File(inputString)).getName() : inputString;
		
		try 
		{
			// Split on delimiter regex
			Object[] fields = resolved.split(delimiterRegex);
			array = new ArrayWrapper( fields );
		} 
		catch (Exception e) 
		{
			logger.error("Error in parseFileName: ", e);
			throw e;
		}
		
		logger.debug(Arrays.toString(array.getArray()));
		return array;
	}
	
	/**
	 * This method takes a Object (String, StringBuilder, File, or StorageID) object to check the size of the file against
	 * the max filesize allowed by the system.  If it is larger then it is split.
	 * 
	 * The file is split on header records, identified by the first recIdLength characters
	 * of the first line.
	 * 
	 */
	public static Boolean limitFileSize(String propFile, Object data, Long recIdLength, String fileName, String outDir) 
		throws Exception 
	{

		BufferedReader br = null;
		InputStream in = null;
		Properties p;
		Boolean fileSplit = false;
		
		try 
		{
			p = PropertyUtils.createProperties(propFile);
			// The property maxInputFileSize sets the limit in bytes, and 10485760 is used when the
			// property is absent.
			int maxSize = new Integer(p.getProperty("maxInputFileSize", "10485760")).intValue();
			br = getBufferedReader(data);
			in = getInputStream(data);

	        // locals
	        int size = in.available();
	        String line = null;

	        logger.info("size:" + size + "  maxsize:" + maxSize);
	        
	        // The file exceeds our maximum allowable size
	        if ( size > maxSize )
	        {
	            
	            int matchedCounter = 0;
	            line = br.readLine(); // Read the first line
	            String linePrefix = "";
	            
	            if ( line != null )
	            {
	                // The first line must be at least recIdLength characters long, or substring
	                // throws StringIndexOutOfBoundsException.
	                linePrefix = line.substring(0, recIdLength.intValue() );
	            	matchedCounter++;
	            }
	            
	            // This counts every line that begins with the same prefix as the first line,
	            // including the first line itself.
	            while (   ( line = br.readLine()) != null )
	            {
	            	if (line.startsWith(linePrefix))
	            	{
	            		matchedCounter++;
	            	}
	            }
	            
	            // Now we have a count + line prefix
	            // The line data matches a line prefix to a header record.
	            if ( matchedCounter > 1 )
	            {
	                // Worked example: size 25,000,000 against a maximum of 10,485,760 gives a
	                // ratio of 2.38, rounded up to 3 pieces. With 100 header records, 100 / 3 =
	                // 33.3 rounds up to 34 records per chunk. That value is what is passed to the
	                // splitter.
	                BigDecimal sizeRatio = new BigDecimal( (1.0 * size)/maxSize );
	                sizeRatio = sizeRatio.setScale(0, BigDecimal.ROUND_CEILING);
	                BigDecimal chunkSize = new BigDecimal( (1.0 * matchedCounter)/sizeRatio.intValue() );
	                chunkSize = chunkSize.setScale(0, BigDecimal.ROUND_CEILING);
	                logger.debug("chunksize:" + chunkSize + " counter: " + matchedCounter);
	                FileSplitter splitter = new FileSplitter();
	                splitter.decomp(data, fileName, chunkSize.intValue(), linePrefix, outDir);
	                fileSplit = true;
	            }
	            else
	            {
	                // We don't know where to split since there is no header record.
	                // Skip
	                logger.warn(fileName + " was oversized but only contains one header " + 
	                        "record therefore cannot be split.");
	            }
	        }
	    } 
		catch (Exception ex) 
	    {
	        logger.error("Error in limitFileSize:", ex);
	        throw ex;
	    }
		finally
		{
			closeObject(in);
			closeObject(br);
		}
		
	    // True only when a split was handed to FileSplitter. A file within the limit returns
	    // false.
	    return fileSplit;
	}
	
	
	/**
	 * This method merges files from an input directory, concatenating them based on a file
	 * prefix and moves them to the output directory.  One inbound file with a certain prefix will go
	 * to one outbound file where the data will be rolled up.  The prefixes are used to determine the
	 * final outbound file names via a lookup.
	 * 
	 * returns a log string which identifies what the processor found.
	 */
	public static String mergeFilesByName(String propFile, String inDir, String mergeDir, String archiveDir, String delimiter, String outDir, Boolean checkForEol) throws Exception
	{
		File inDirectory = new File(inDir);
		StringBuilder sb = new StringBuilder();
		
		try
		{
			// A missing input directory gives null here, and the resulting exception is logged
			// and rethrown below.
			String [] files = inDirectory.list();
			
			// This part takes all of the files and puts them into one of two places.  
			// The first is a supposed "temporary" directory in which all of the files
			// are rolled up based on their prefix.  The second place is an archive directory
			// so that the inbound files do not remain in the inbound directory.
			for ( String s : files )
			{
				File f = new File(inDir, s);
				if (f.isDirectory())
				{
					//skip
				}
				else
				{
					sb.append(f.getCanonicalPath()).append(": ").append( f.length() );
					
					// Only roll up the files if they have length to them.
					if ( f.length() > 0 )
					{
						// The merge name is the text before the first delimiter match, and the
						// delimiter is a regex. For example, "ABC_2.txt" with "_" gives "ABC". A
						// name without the delimiter is used whole.
						String[] parts = f.getName().split(delimiter);
						// Each merge file is named by its prefix in mergeDir, so files sharing a
						// prefix roll up into one.
						FileUtilities.moveFile(f.getCanonicalPath(), mergeDir, parts[0], true, false);
					}
					
					// Move to the archive directory
					FileUtilities.moveFile(f.getCanonicalPath(), archiveDir, null, false, true );
					sb.append(" - done").append("\n");
				}
			}
			
			// The second pass lists whatever is in mergeDir, including files left there by earlier
			// runs.
			files = new File(mergeDir).list();
			Object[] data;
			// Handle moving the files to the final destination
			// Here we have a list of the merged files...
			// The destination file name of each is looked up in the cross reference
			// and the file is moved to the destination.
			for ( String s : files )
			{
				// lookupCrossRef takes its inputs at indexes 1 to 6 and leaves the result at index
				// 0. The merged file's name, which is its prefix, is the lookup key.
				data = new Object[7];
				data[1] = "FENVATRA";
				data[2] = "CLARITY_FILE";
				data[3] = s;
				data[4] = propFile;
				data[5] = "true";
				data[6] = "true";
				FenvatraEbiActions.lookupCrossRef(data, null, null);
				String ftpFile = (String)data[0];
				
				// Move the file to the out directory destination.
				FileUtilities.moveFile((new File(mergeDir, s)).getCanonicalPath(), outDir, ftpFile, false, true);
				
			}
		}
		catch(Exception ex)
		{
			logger.error("Error in mergeClarityFiles:", ex);
			throw ex;
		}
		return sb.toString();
	}
	
	
	/**
	 * This method counts the files in a directory whose names match the regex.
	 * Directories are only counted if countDirectories is true.
	 */
	public Long countFilesInDir(String dir, Boolean countDirectories, String regex)
	{
		File inDir = new File(dir);
		// A missing directory makes listFiles return null, and the loop then throws
		// NullPointerException.
		File[] files = inDir.listFiles();
		long counter = 0;
		
		for ( File f : files )
		{
			// The whole name must match. isDirectory is checked first, so a null countDirectories
			// fails only on a matching directory.
			if ( f.getName().matches(regex) && ( !f.isDirectory() || countDirectories ) )
			{
				counter ++;
			}
		}
		
		return new Long(counter);
	}
	
	/**
	 * This method preprocesses an order file read from storage.
	 * 
	 * @param propertiesFile  The fully qualified properties file to load for connection.
	 * @param fileName  The name of the order file.
	 * @param storageID  The ID from storage to be used for preprocessing.
	 * @return boolean True if it succeeds.
	 */
	public static boolean preprocessBJOrderFile(String propertiesFile, String fileName, StorageID storageID) 
		throws Exception 
	{
	    logger.debug("Entered preprocessBJOrderFile");
	    logger.debug("Properties File: " + propertiesFile);
	    logger.debug("File Name: " + fileName);

	    try {

	        BJOrderPreProcessor preProcessor = new BJOrderPreProcessor();
	        preProcessor.setBjOrderFileName(fileName);
	        preProcessor.setProperties(propertiesFile);
			// A StorageID is read as a stream from storage.
			preProcessor.setInputStream(getInputStream(storageID));
	        preProcessor.processOrderFile();

	    } 
	    catch (Exception e) {
	        logger.error("Error in preprocessBJOrderFile.", e);
	        throw e;
	    }

	    // Returns true or throws, and never returns false.
	    return true;
	}
	
	/**
	 * This method queries the database for the reference number, delivery date and line items
	 * of a batch ID and builds an HTML purchase order from them.
	 * 
	 * @param properties  Properties file used with the DBConnection class.
	 * @param batchID  The batch ID to lookup values.
	 */
	public static String buildPOFrom855( String properties, String batchID )
		throws Exception 
	{
	    logger.debug("Entered buildPOFrom855");
	    logger.debug("Properties File: " + properties);
	    logger.debug("Batch ID: " + batchID);
	    
	    StringBuilder builder = new StringBuilder();
	    Connection con = null;
	    PreparedStatement headerStatement = null;
	    PreparedStatement detailStatement = null;
	    ResultSet headerRS = null;
	    ResultSet detailRS = null;
	    
	    String headerQuery = "select ORH.\"ReferenceID\", DAT.\"ArrivalDate\" " +
	            "from \"TBH_TransactionBatch\" TBH " +
	            "inner join \"ORH_OrderHeader\" ORH on TBH.\"BatchID\" = ORH.\"TBH_BatchID\" " +
	            "inner join \"DAT_Dates\" DAT on TBH.\"BatchID\" = DAT.\"TBH_BatchID\" and ORH.\"ORH_SurrogateNumber\" = DAT.\"ORH_SurrogateNumber\" " +
	            "where TBH.\"BatchID\" = ? ";
	    String detailQuery = "select \"Item\", \"Description\", \"OrderQuantity\" " +
	            "from \"ITM_ItemDetails\" " +
	            "where \"TBH_BatchID\" = ? ";
	    
	    try 
	    {
		    
	        DBConnection dbConnection = new DBConnection(); 
		    dbConnection.load(properties);
		    con = dbConnection.connect();
	        
	        headerStatement = con.prepareStatement(headerQuery);
	        detailStatement = con.prepareStatement(detailQuery);
		    
		    // retrieve header data
		    headerStatement.setString(1, batchID);
		    headerRS = headerStatement.executeQuery();
		    
		    // Column values are appended as returned, so a null column appears as the text "null".
		    builder.append("<html><body><H1>Purchase Order</H1>");
		    
		    // Only the first header row is used. With no header row, the header table is left out
		    // but the detail table is still written.
		    if (headerRS.next())
		    {
		        builder.append("<table border=\"1\">");
		        builder.append("<tr><th align=\"right\">Reference Number:</th>");
		        builder.append("<td align=\"left\">");
		        builder.append(headerRS.getString(1));
		        builder.append("</td></tr>");
		        builder.append("<tr><th align=\"right\">Delivery Date:</th>");
		        builder.append("<td align=\"left\">");
		        builder.append(headerRS.getString(2));
		        builder.append("</td></tr>");
		        builder.append("</table><br>");
		    }
		    	    
		    detailStatement.setString(1, batchID);
		    detailRS = detailStatement.executeQuery();
		    
		    builder.append("<table border=\"1\">");
		    builder.append("<tr><th align=\"center\">Quantity</th><th align=\"center\">Item Number" +
		    		"</th><th align =\"center\">Description</th></tr>");
		    
		    while (detailRS.next()) 
		    {
		        builder.append("<tr><td>");
		        // Columns are appended as 3, 1, 2 so that they match the heading order of
		        // Quantity, Item Number, Description.
		        builder.append(detailRS.getString(3));
		        builder.append("</td><td>");
		        builder.append(detailRS.getString(1));
		        builder.append("</td><td>");
		        builder.append(detailRS.getString(2));
		        builder.append("</td></tr>");
		    }
		    
		    builder.append("</table>");
		    builder.append("</body></html>");
		    logger.debug("Output: " + builder.toString());
	        
	    }
	    catch (Exception e) 
	    {
	        logger.error("Error in buildPOFrom855.", e);
	        throw e;
	    }
	    finally 
	    {
	        closeObject(headerRS);
	        closeObject(detailRS);
	        closeObject(headerStatement);
	        closeObject(detailStatement);
	        closeObject(con);
	    }
	    
	    return builder.toString();
	}
	
	/**
	 * This method builds an XML document with the available, pending inbound, pending
	 * outbound and outbound order quantities of each item and returns it in a storage node.
	 * 
	 * @param properties  Properties file used with the DBConnection class.
	 */
	public static StorageID retrieve852Data(String properties)
 		throws Exception
 	{
	    logger.debug("Entered retrieve852Data.");
	    logger.debug("Properties File: " + properties);
	    
	    // Query Strings
	    String selectItemQuery = "select ITEM FROM IVVITM WHERE LOC = '043' AND STORACCT = 'FENVATRA' and VENDNO like '%58295%'";
	    String availableQuantityQuery = "select QTY - ALCQTY - HLDQTY AS AVAILABLE_QTY, LEFFDT " +
	    		"from IVCBAL where LOC = '043' and STORACCT = 'FENVATRA' and ITEM = ?";
	    String inboundQuantityQuery = "select QTY - RCVQTY AS PENDING_INBOUND, DUEDT " +
	    		"from POPDTL where LINESTAT = 'O' and LOC = '043' and STORACCT = 'FENVATRA' and ITEM = ?";
	    // AND binds tighter than OR, so each of the four OR branches repeats the location, account
	    // and item conditions. Without that, the item filter would apply to only one status. The
	    // same item number is bound to all four placeholders.
	    String pendingOutboundQuery = "select SUM(ORDQTY) AS PENDING_OUTBOUND " +
	    		"from COL120 where LOC = '043' and STORACCT = 'FENVATRA' and ITEM = ? and PRCSTAT = 90 " +
	    		"or LOC = '043' and STORACCT = 'FENVATRA' and ITEM = ? and PRCSTAT = 100 " +
	    		"or LOC = '043' and STORACCT = 'FENVATRA' and ITEM = ? and PRCSTAT = 60 " +
	    		"or LOC = '043' and STORACCT = 'FENVATRA' and ITEM = ? and PRCSTAT = 50";
	    String outboundOrderQuantityQuery = "select (SUM(SCHQTY) + SUM(FREEQTY)) AS OUTBOUND_ORDERS, REQSHPDT " +
	    		"from OECODT where LOC = '043' and STORACCT = 'FENVATRA' and ITEM = ? and CODTSTAT = 'O' GROUP BY REQSHPDT";
	    
	    Connection con = null;
	    PreparedStatement selectItemStmt = null;
	    PreparedStatement availableQuantityStmt = null;
	    PreparedStatement inboundQuantityStmt = null;
	    PreparedStatement pendingOutboundStmt = null;
	    PreparedStatement outboundOrderStmt = null;
	    ResultSet selectItemRS = null;
	    ResultSet availableQuantityRS = null;
	    ResultSet inboundQuantityRS = null;
	    ResultSet pendingOutboundRS = null;
	    ResultSet outboundOrderRS = null;
	    StringBuilder builder = new StringBuilder();
	    
	    // Connect and verify initial select was successful
	    try
	    {
		    DBConnection dbConnection = new DBConnection();
		    // The prefix is set before load so that it applies when the properties are read.
		    dbConnection.setPropertyPrefix("043.");
		    dbConnection.load(properties);
		    con = dbConnection.connect();
		    
		    builder.append("<Mountaire852>");
		    
		    // Init the prepared statements
		    selectItemStmt = con.prepareStatement(selectItemQuery);
		    availableQuantityStmt = con.prepareStatement(availableQuantityQuery);
		    inboundQuantityStmt = con.prepareStatement(inboundQuantityQuery);
		    pendingOutboundStmt = con.prepareStatement(pendingOutboundQuery);
		    outboundOrderStmt = con.prepareStatement(outboundOrderQuantityQuery);
		    
		    // Execute the select statement
		    selectItemRS = selectItemStmt.executeQuery();
		    
		    // Begin Loop
		    logger.debug("Processing items.");
		    while (selectItemRS.next())
		    {
		        // Item numbers are trimmed before binding, and a null item number throws
		        // NullPointerException.
		        String itemNumber = selectItemRS.getString(1).trim();
		        double availableQty = 0.0;
		        ArrayList<Double> pendingInbound = new ArrayList<Double>();
		        ArrayList<String> pendingInboundDate = new ArrayList<String>();
		        double pendingOutbound = 0.0;
		        ArrayList<Double> outboundOrder = new ArrayList<Double>();
		        ArrayList<String> outboundOrderDate = new ArrayList<String>();
		        // "0000-00-00" stands in for a null or blank date in every section of the item.
		        String availableQtyDate = "0000-00-00";
		        
		        logger.debug("Processing item number: " + itemNumber);
		        
		        // Get Available
		        availableQuantityStmt.setString(1, itemNumber);
			    // Re-executing a prepared statement closes its previous result set. Only the
			    // result sets from the last item remain for the finally block to close.
			    availableQuantityRS = availableQuantityStmt.executeQuery();
			    if (availableQuantityRS.next())
			    {
			        // Only the first row of the available-quantity query is used.
			        availableQty = availableQuantityRS.getDouble(1);
			        String date = availableQuantityRS.getString(2);
			        
			        if (date == null)
			        {
			            date = "0000-00-00";
			        }
			        else if (date.trim().equals(""))
			        {
			            date = "0000-00-00";
			        }
			        
			        availableQtyDate = date;
			    }
			    
			    // Get Inbound Info
			    inboundQuantityStmt.setString(1, itemNumber);
			    inboundQuantityRS = inboundQuantityStmt.executeQuery();
			    while(inboundQuantityRS.next())
			    {
			        pendingInbound.add(inboundQuantityRS.getDouble(1));
			        String date = inboundQuantityRS.getString(2);
			        
			        if (date == null)
			        {
			            date = "0000-00-00";
			        }
			        else if (date.trim().equals(""))
			        {
			            date = "0000-00-00";
			        }
			        
			        pendingInboundDate.add(date);
			    }
			    
			    // Get Pending Outbound
			    pendingOutboundStmt.setString(1, itemNumber);
			    pendingOutboundStmt.setString(2, itemNumber);
			    pendingOutboundStmt.setString(3, itemNumber);
			    pendingOutboundStmt.setString(4, itemNumber);
			    pendingOutboundRS = pendingOutboundStmt.executeQuery();
			    if (pendingOutboundRS.next())
			    {
			        // SUM over no rows still returns one row holding SQL NULL, and getDouble maps
			        // NULL to 0.0. An item with no pending orders therefore reports 0.0.
			        pendingOutbound = pendingOutboundRS.getDouble(1);
			    }
			    
			    // Get Outbound Orders
			    outboundOrderStmt.setString(1, itemNumber);
			    outboundOrderRS = outboundOrderStmt.executeQuery();
			    while (outboundOrderRS.next())
			    {
			        outboundOrder.add(outboundOrderRS.getDouble(1));
			        String date = outboundOrderRS.getString(2);
			        
			        if (date == null)
			        {
			            date = "0000-00-00";
			        }
			        else if (date.trim().equals(""))
			        {
			            date = "0000-00-00";
			        }
			        
			        outboundOrderDate.add(date);
			    }
			    
			    // Build response for item
			    builder.append("<Item>");
			    builder.append("<ItemNumber>");
			    builder.append(itemNumber);
			    builder.append("</ItemNumber>");
			    builder.append("<AvailableQty>");
			    // append(double) writes a decimal point, so a quantity of 12 appears as "12.0".
			    builder.append(availableQty);
			    builder.append("</AvailableQty>");
			    builder.append("<AvailableDate>");
			    builder.append(availableQtyDate);
			    builder.append("</AvailableDate>");
			    
			    // pendingInbound and pendingInboundDate are filled in the same loop, so the same
			    // index pairs a quantity with its date.
			    int inboundSize = pendingInbound.size();
			    for (int x = 0; x < inboundSize; x++)
			    {
			        builder.append("<PendingInbound>");
			        builder.append("<InboundQty>");
			        builder.append(pendingInbound.get(x));
			        builder.append("</InboundQty>");
			        builder.append("<InboundDate>");
			        builder.append(pendingInboundDate.get(x));
			        builder.append("</InboundDate>");
			        builder.append("</PendingInbound>");
			    }
			    
			    builder.append("<PendingOutbound>");
			    builder.append(pendingOutbound);
			    builder.append("</PendingOutbound>");
			    
			    int outboundSize = outboundOrder.size();
			    for (int x = 0; x < outboundSize; x++)
			    {
			        // Each order is wrapped in its own OutboundOrders element, paired by index
			        // with its date.
			        builder.append("<OutboundOrders>");
			        builder.append("<OutboundOrder>");
			        builder.append(outboundOrder.get(x));
			        builder.append("</OutboundOrder>");
			        builder.append("<OutboundOrderDate>");
			        builder.append(outboundOrderDate.get(x));
			        builder.append("</OutboundOrderDate>");
			        builder.append("</OutboundOrders>");
			    }
			    
			    builder.append("</Item>");
		    }
		    // Finished processing...
		    
		    builder.append("</Mountaire852>");
		    logger.debug("Output: " + builder.toString());
	    }
	    catch (Exception e)
	    {
	        logger.error("Error in retrieve852Data.", e);
	        throw e;
	    }
	    finally
	    {
	        closeObject(selectItemRS);
	        closeObject(availableQuantityRS);
	        closeObject(inboundQuantityRS);
	        closeObject(pendingOutboundRS);
	        closeObject(outboundOrderRS);
	        closeObject(selectItemStmt);
	        closeObject(availableQuantityStmt);
	        closeObject(inboundQuantityStmt);
	        closeObject(pendingOutboundStmt);
	        closeObject(outboundOrderStmt);
		    closeObject(con);
	     }
	    
	    // The document is stored only after every database object is closed. A null item number
	    // fails before any XML is returned.
	    return convertStringToStorageID(builder.toString());
 	}
		
	
	public static ArrayWrapper getPartnerAndEMailNotification(String propertyFile, String partnerISAID, String fenvatraISAID, 
			String partnerGSID, String fenvatraGSID, String ediSet) throws Exception
	{
		logger.info("entered getPartnerAndEMailNotification.");
	    logger.debug("propertyFile: " + propertyFile);
	    logger.debug("partnerISAID: " + partnerISAID);
	    logger.debug("fenvatraISAID: " + fenvatraISAID);
	    logger.debug("partnerGSID: " + partnerGSID);
	    logger.debug("fenvatraGSID: " + fenvatraGSID);
	    logger.debug("ediSet: " + ediSet);
	    
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
					
		ArrayList<String> result = new ArrayList<String>();
		DBConnection dbConnection = null;
		
		try
		{
		    propertyFile = (propertyFile != null && !propertyFile.trim().equals("")) ? propertyFile : "/extol/EBI/fenvatra_custom/staging_database.properties";
		    dbConnection = new DBConnection();
		    dbConnection.load(propertyFile);
		    
		    connection = dbConnection.connect();
		    
		    String sql = "SELECT ETM.PARTNER, ETC.EMAIL "
				+ "FROM EI_TRADE_MASTER ETM "
				+ " INNER JOIN EI_TRADE_ISAIDS ETI ON ETM.PARTKEY = ETI.PARTKEY "
				+ " INNER JOIN EI_TRADE_DOCUMENT ETD ON ETI.ISAIDKEY = ETD.ISAIDKEY "
				+ " INNER JOIN EI_TRADE_DOC_CONTACTS ETDC ON ETD.DOCUMENTKEY = ETDC.DOCUMENTKEY "
				+ " INNER JOIN EI_TRADE_CONTACT ETC ON ETDC.CONTACTKEY = ETC.CONTACTKEY "
				+ "WHERE ETI.PARTNER_ISAID = ? "
				+ "AND ETI.FENVATRA_ISAID = ? "
				+ "AND ETD.EDISET= ? "
				+ " AND ETD.PARTNER_GSID = ? "
				+ "AND ETD.FENVATRA_GSID = ? "
				+ "AND ETDC.REPORT_DELIVERY = 'I' ";
		    
		    statement = connection.prepareStatement(sql);
		    
		    // Every ID and the set are trimmed before binding, so none may be null.
		    statement.setString(1, partnerISAID.trim());
		    statement.setString(2, fenvatraISAID.trim());
		    statement.setString(3, ediSet.trim());
		    statement.setString(4, partnerGSID.trim());
		    statement.setString(5, fenvatraGSID.trim());
		    
		    resultSet = statement.executeQuery();
		    String partner = null;
		    StringBuilder builder = new StringBuilder();
		    
		    while ( resultSet.next() )
		    {
				if ( partner == null )
				{
					partner = resultSet.getString(1);
				}
				
				// Addresses are joined with "; ", for example "first; second". The partner comes
				// from the first row only.
				if ( builder.length() > 0 )
				{
					builder.append("; ");
					builder.append(resultSet.getString(2));
				}
				else
				{
					builder.append(resultSet.getString(2));	
				}
		    }
		    
		    // The result is empty when no row matches. Otherwise it is the partner name followed
		    // by the joined addresses.
		    if ( partner != null )
		    {
		    	result.add( partner );
		    }
		    
		    // Null addresses are appended as "null", so any matching row adds an address entry.
		    if ( builder.length() > 0 )
		    {
		    	result.add( builder.toString() );
		    }
		    
		    logger.debug("return: " + result.toString() );
		    // The result holds zero, one or two elements, always in the order partner first, then
		    // addresses.
		    return new ArrayWrapper(result.toArray());
		}
		catch(Exception e)
		{
		    logger.error("Exception occurred in getPartnerAndEMailNotification: ", e);
			throw e;
		}
		finally
		{
			closeObject(resultSet);
			closeObject(statement);
			closeObject(connection);
		}
	}
}
