package com.fenvatra.util;

import com.fenvatra.extol.bps.FenvatraFunctions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This is the main class for loading the filesystem information into an intermediate table 
 * prior to outputting the data.  The intermediate table has consolidated all of the file
 * system information into one table to make it easier to query for the information.
 * 
 *
 */
public class FileSystemInfoLoader 
{
	/**
	 * INSERT statement to load the file system data
	 */
	public static final String INSERT_SQL = "INSERT INTO FILESYS (ENTITY, FILESIZE, " +
		"CONTAINER, SNAPDATETIME, STATUS, CATEGORY) VALUES(?,?,?,?,?,?)";
	/**
	 * UPDATE statement to set the status of the previous records of a container
	 */
	public static final String UPDATE_SQL = "UPDATE FILESYS SET STATUS = ? WHERE CONTAINER = ?";
	
	/** class-specific log4j logger */
	public static Logger logger = Logger.getLogger(FileSystemInfoLoader.class);
	/** The properties for the loader */
	private Properties props = new Properties();
	/** The connection to the database */
	private Connection conn = null;
	/**
	 * Holds each tracked path (parent directory, separator, upper-case base name) once, even when
	 * it shows up in several input files. It is written out only after every file has been read.
	 */
	private Set<String> logicalFiles = new HashSet<String>();
	
	/**
	 * This loads the properties from the props file that is specified.
	 * @param propFile full location to the props file
	 */
	public FileSystemInfoLoader(String propFile)
	{
		// If the file cannot be read, the constructor still returns normally with empty props, so
		// connect() then finds no filesys.* settings.
		logger.debug("Loading properties from " + propFile);
		InputStream in = null;
		try
		{
			in = new FileInputStream(propFile);
			this.props.load(in);
		}
		catch (Exception ex)
		{
			logger.error("Error in loading props", ex);
			// no need to go any further
			return;
		}
		finally
		{
			FenvatraFunctions.closeObject(in);
		}
	}// end constructor

	/**
	 * This connects the internal connection using the props defined in the constructor
	 * @throws Exception thrown if the connection cannot be made
	 */
	public void connect() throws Exception
	{
		DBConnection dbConn = new DBConnection();
		// only load the props with the filesys.* prefix
		dbConn.setPropertyPrefix("filesys.");
		// Only keys that start with "filesys." are used for the connection.
		dbConn.parseProperties(this.props);
		this.conn = dbConn.connect();
	}
	
	/**
	 * Close the internal connection
	 */
	public void disconnect()
	{
		FenvatraFunctions.closeObject(this.conn);
	}

	/**
	 * This loops through each of the files in the input directory and loads their data into
	 * the FILESYS table.  The logical files found are written to a list file.
	 * 
	 * @param directory the directory holding the files to load
	 */
	public void loadData(String directory)
	{
		BufferedReader br = null;
		PreparedStatement insertPstmt = null;
		PreparedStatement updatePstmt = null;
		Writer writer = null;
		StringBuilder sb = new StringBuilder();
		
		try
		{
			File dir = new File(directory);
			
			// If directory is not a directory, listFiles returns null and the loop below throws,
			// which lands in the catch.
			File[] files = dir.listFiles();
			// create the writer for the list of logical files
			writer = new BufferedWriter(new FileWriter("CHANGETHISFILENAME"));
			
			// loop through all of the files in the directory and load them
			for (File inputFile : files)
			{
				if (!inputFile.isDirectory())
				{
					logger.info("Processing " + inputFile.getName());
					// expected pattern is ORCHNonHNonI2000001__20101113000005.dat					
					String []nameParts = inputFile.getName().split("__|\\.");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					// The name splits on "__" and ".", so ORCHNonHNonI2000001__20101113000005.dat
					// gives ORCHNonHNonI2000001, 20101113000005 and dat. A name with no "__" or
					// "." part stops the whole load in the catch.
					Date date = sdf.parse(nameParts[1]);
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					
					br = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile)));
					String data = null;
					String[] dataParts = null;
					insertPstmt = this.conn.prepareStatement(INSERT_SQL);
					updatePstmt = this.conn.prepareStatement(UPDATE_SQL);					
					// From here on, the status update and the inserts for this file share one
					// transaction, which the catch rolls back.
					this.conn.setAutoCommit(false);
					
					// "delete" the previous records in the database
					updatePstmt.setString(1, "I");
					// The container is the name before "__". All of its earlier rows are marked
					// "I" before the new rows go in as "A".
					updatePstmt.setString(2, nameParts[0]);
					updatePstmt.executeUpdate();
					
					// snapshot time taken from the file name
					Timestamp timeStamp = new Timestamp(cal.getTimeInMillis());
					String separator = System.getProperty("file.separator");
					
					while ((data = br.readLine()) != null)
					{
						if (data.trim().length() > 0)
						{
							// Each line is size, a tab, then the path. Lines that are empty or all
							// whitespace were skipped above.
							dataParts = data.split("\\t");
							insertPstmt.setString(1, dataParts[1].trim());
							insertPstmt.setLong(2, Long.parseLong(dataParts[0].trim())); 
							insertPstmt.setString(3, nameParts[0]);
							insertPstmt.setTimestamp(4, timeStamp);
							insertPstmt.setString(5, "A");
							
							File tmp = new File(dataParts[1].trim());
							// The category is the base name up to its first dot, so DATA.TXT.1
							// gives DATA.
							String []fileParts = tmp.getName().split("\\.");
							insertPstmt.setString(6, fileParts[0]);
							insertPstmt.executeUpdate();
							
							// if the filename is uppercase and a file exists, we have a logical file to track
							if (fileParts[0].equals(fileParts[0].toUpperCase()))
							{
								// only add if this is an original file and if it exists.
								File f = new File(tmp.getParent(), fileParts[0]);
								// The path is tracked only when a file named exactly that base
								// name exists in the same directory.
								if (f.exists())
									this.logicalFiles.add(tmp.getParent() + separator + fileParts[0].trim());
							}
						}
					}
					this.conn.commit();
					FenvatraFunctions.closeObject(br);
					FenvatraFunctions.closeObject(updatePstmt);
					FenvatraFunctions.closeObject(insertPstmt);
				}
			}

			// print out all of the different files we saw.
			String eol = System.getProperty("line.separator");
			for (String s : this.logicalFiles)
			{
				sb.append(s).append(eol);
			}
			// drop the trailing line separator, if any
			if (sb.length() > 0)
			{
				// Removes the last separator, so entries a and b are written as "a" eol "b".
				sb.delete(sb.length()-eol.length(), sb.length());
			}
			writer.write(sb.toString());
			writer.flush();
			writer.close();
		}
		catch (Exception ex)
		{
			logger.error("Error in loading data:", ex);
			try
			{
				// Undoes the status update and inserts of the file that failed.
				this.conn.rollback();
			}
			catch (SQLException e)
			{
				logger.warn("Error rolling back data", e);
			}
		}
		finally
		{
			FenvatraFunctions.closeObject(br);
			FenvatraFunctions.closeObject(updatePstmt);
			FenvatraFunctions.closeObject(insertPstmt);
			// close the writer
			FenvatraFunctions.closeObject(writer);
		}
	}
	
	/**
	 * args[0] is the properties file and args[1] is the data directory.
	 */
	public static void main(String []args)
	{
		logger.debug("config file is " + args[0]);
		logger.debug("Data dir is " + args[1]);
		
		FileSystemInfoLoader loader = new FileSystemInfoLoader(args[0]);
		
		try
		{
			loader.connect();
			loader.loadData(args[1]);
			loader.disconnect();
		}
		catch (Exception ex)
		{
			logger.error("Error:", ex);
			ex.printStackTrace();
		}
	}
}
