/*
 * Drives one run: checks that a file name and properties are set, reads the required settings,
 * parses the order stream into orders, then looks up each order's location and writes the order to
 * that location's output file. The input stream must be set before processOrderFile, since the
 * parser reads from it. The location finder and file handler are closed in a finally block, so
 * their connections and files are released even when a lookup or write fails. main runs the
 * process for a fixed file name and property file.
 */
package com.fenvatra.bj.orders;

import com.fenvatra.util.PropertyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class BJOrderPreProcessor
{
   private String bjOrderFileName = null;

   private Properties properties = null;

   private InputStream inputStream = null;

   public final static String LOCATIONS = "Locations";

   public final static String LOCATION_SEPERATOR = ":";

   /**
    * Passed to DBConnection as the property prefix for the staging database.
    */
   public final static String LOCAL_DB_PREFIX = "Staging.";

   /**
    * Property whose value is put in front of each order's club number before the location lookup.
    */
   public final static String CLUB_NUMBER_PREFIX = "ClubNumberPrefix";

   /**
    * Appended to each location name to form that location database's property prefix.
    */
   public final static String DATABASE = "Database.";

   public final static String OUTPUT_DIRECTORY = "OutputDirectory";
   
   private static Logger logger = Logger.getLogger(BJOrderPreProcessor.class);

   public BJOrderPreProcessor()
   {
      super();
   }

   public String getBjOrderFileName()
   {
      return this.bjOrderFileName;
   }

   public void setBjOrderFileName(String bjOrderFileName)
   {
      this.bjOrderFileName = bjOrderFileName;
   }

   public Properties getProperties()
   {
      return this.properties;
   }

   public void setProperties(Properties properties)
   {
      this.properties = properties;
   }

   public void setProperties(String propertyFileName) throws IOException
   {
      this.properties = PropertyUtils.createProperties(propertyFileName);
   }
   
   public InputStream getInputStream()
   {
      return inputStream;
   }
   
   public void setInputStream(InputStream inputStream)
   {
      this.inputStream = inputStream; 
   }

   public void processOrderFile() throws Exception
   {
      logger.info("Processing order file data.");
      
      // Step 0: No point in continuing if we're missing vital objects
      if (this.bjOrderFileName == null)
      {
         Exception exception = new Exception(
               "BJ Order File name was null.  Please specify a valid value.");
         logger.error("Error occurred while processing order file.", exception);
         
         throw new Exception();
      }

      if (this.properties == null)
      {
         Exception exception = new Exception(
               "Properties file was null.  Please specify a valid value.");
         logger.error("Error occurred while processing order file.", exception);
         
         throw new Exception();
      }

      // Step 1: Get some basic information from the properties file
      String locationList = PropertyUtils.getValidatedProperty(properties,
            LOCATIONS);
      String[] locations = locationList.split(LOCATION_SEPERATOR);
      
      // This only happens when the value consists solely of separators, such as ":", because split
      // drops trailing empty strings; an empty value still yields one empty element.
      if (locations.length <= 0)
      {
         Exception exception = new Exception("Properties file did not contain any location information.  Please specify a " +
                                             "valid value.");
         logger.error("Error occurred while processing order file.", exception);
         
         throw exception;
      }
      
      String clubPrefix = PropertyUtils.getValidatedProperty(properties,
            CLUB_NUMBER_PREFIX);
      String outputDirectory = PropertyUtils.getValidatedProperty(properties,
            OUTPUT_DIRECTORY);

      // Step 2: Parse out the file into separate orders.
      logger.debug("Parsing order input stream.");
      
      BJFileParser fileParser = new BJFileParser(inputStream);
      fileParser.parseBJFile();
      
      logger.debug("Order file parsed.");
      
      ArrayList<BJOrder> orders = fileParser.getBjOrders();

      // Step 3: Initialize support classes
      BJOrderLocationFinder locationFinder = new BJOrderLocationFinder();
      locationFinder.setProperties(properties);
      // The staging connection is opened before any order is processed, so a connection failure
      // stops the run before any output file is created.
      locationFinder.initialize();

      BJFileHandler fileHandler = new BJFileHandler();
      
      logger.debug("Setting file handler file name to " + bjOrderFileName);
      fileHandler.setFileName(this.bjOrderFileName);
      
      logger.debug("Setting file handler output directory to " + outputDirectory);
      fileHandler.setOutputDirectory(outputDirectory);

      // Step 4: Process the file
      try
      {
         for(BJOrder order : orders)
         {
            // For example, prefix X and club number 123 from the first header give the lookup key
            // X123.
            String location = locationFinder.getLocation(clubPrefix + order.getClubNumber());

            logger.debug("Writing out order.");
            fileHandler.writeOrder(location, order);
         }
      }
      finally
      {
         // Step 5: Clean-up used resources
         locationFinder.close();
         // The file handler is still closed if closing the location finder fails, since that close
         // catches its own exceptions.
         fileHandler.close();
      }
      
      logger.debug("Order processing complete.");
   }
   
   public static void main(String[] args)
   {
      String bjFileName = "/Users/jdoe/Temp/spe192.516";
      String properties = "/Users/jdoe/Development/OrderFunctions/bjorders.properties";
      
      try
      {
         PropertyConfigurator.configure("/Users/jdoe/Development/OrderFunctions/logger.properties");
         
         BJOrderPreProcessor preProcessor = new BJOrderPreProcessor();
         preProcessor.setBjOrderFileName(bjFileName);
         
         // The String overload loads the properties from the named file instead of taking a
         // Properties object.
         preProcessor.setProperties(properties);
         
         preProcessor.processOrderFile();
      }
      catch(IOException e)
      {
         e.printStackTrace();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      
   }
}
