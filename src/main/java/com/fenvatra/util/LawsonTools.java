package com.fenvatra.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class LawsonTools
{
	private static Logger logger = Logger.getLogger(LawsonTools.class);
	
	/**
	 *  Creates a file that contains the result set for the query you run.
	 *  
	 *  The query selects the Lawson PO numbers whose 944 records have not
	 *  been flagged in USER_1 yet.
	 *  
	 * @param propertiesFile The DB prop file that defines what DB to connect with
	 * @param outputFile The name of the file that you want to create
	 * @throws Exception
	 * 
	 * @see updatePOList
	 */
	public static void createPOList( String propertiesFile, String outputFile) throws Exception
	{
		logger.info("Entered createPOList");
		logger.debug("propertiesFile = " + propertiesFile);
		logger.debug("outputFile = " + outputFile);
		
		//Query for the POs
		final String query = "select distinct P1.PurchaseOrderNumber from ORH_OrderHeader as P1     inner join ORH_OrderHeader as R2 on P1.PurchaseOrderNumber = R2.PurchaseOrderNumber     where P1.Partner = 'LAWSON' and P1.PurposeCode = '00' and P1.SetID = '875'     and R2.Partner = 'LAWSON' and R2.SetID = '944'     and R2.USER_1 is null order by P1.PurchaseOrderNumber asc ";
		
		// The self-join returns a PO that has a LAWSON 875 header with purpose 00 and a LAWSON 944
		// header whose USER_1 is still null. distinct lists it once.
		try
		{
			//Create the output writer
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));

			//Create our DB connection
			DBConnection connection = new DBConnection();
			connection.load( propertiesFile );
			Connection con = connection.connect();
			
			//Prepare and run the statement
			PreparedStatement preparedStatement = con.prepareStatement(query);
			ResultSet resultSet = preparedStatement.executeQuery();
						
			//Loop through the returned records (the POs)
			while( resultSet.next() )
			{
				// One PO per line, the format updatePOList reads back.
				writer.write( resultSet.getString(1) );
				writer.newLine();
			}

			//Close all of it. 
			writer.close();
			con.close();
		}
		catch(Exception e)
		{
			logger.error("An exception occurred within createPOList", e);
			// Rethrown after logging, so the caller sees the failure.
			throw e;
		}
	}
	
	
	/**
	 * Flags the Lawson 944 records of the PO numbers in the input file (USER_1 = 'Y').
	 * 
	 * @param propertiesFile The DB prop file that defines what DB to connect with
	 * @param inputFile The file holding the PO numbers, one per line
	 * @throws Exception
	 * 
	 * @see createPOList
	 */
	public static void updatePOList( String propertiesFile, String inputFile ) throws Exception
	{
		logger.info("Entered updatePOList.");
		logger.debug("propertiesFile = " + propertiesFile);
		logger.debug("inputFile = " + inputFile);
		
		// Each line must equal the whole PO number, so 123 does not flag A1234.
		final String query = "update ORH_OrderHeader set USER_1 = 'Y' where Partner = 'LAWSON' and SetID = '944' and PurchaseOrderNumber = ?";

		try
		{
			//Create the input reader(s)
			BufferedReader reader = new BufferedReader( new FileReader(inputFile) );

			//Create our DB connection
			DBConnection connection = new DBConnection();
			connection.load( propertiesFile );
			Connection con = connection.connect();			
			//Prepare the statement
			PreparedStatement preparedStatement = con.prepareStatement(query);
			
			//Loop through the PO numbers in the input file
			String poNumber = reader.readLine();
			while( null != poNumber )
			{
				preparedStatement.setString(1, poNumber);
				preparedStatement.execute();
				logger.debug("Updated po " + poNumber);
				poNumber = reader.readLine();
			}
			
			//Close all of it. 
			preparedStatement.close();
			con.close();
			reader.close();
		}
		catch( Exception e )
		{
			logger.error("Exception occurred in updatePOList", e );
			throw e;
		}	
		
	}
	
	
	public static void main(String[] args)
	{
		try
		{
		    BasicConfigurator.configure();
		    // Runs only the update step, with fixed file names relative to the working directory.
		    updatePOList( "stagingdb.properties", "outputFile.txt" );
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
