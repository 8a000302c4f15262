/*
 * Maps a club number to a location code, first through a cross-reference table in a staging
 * database and, failing that, by querying each configured location's database in turn. A match
 * found in a location database is inserted into the cross-reference table, so later lookups for
 * that club are answered from staging. initialize must be called after setProperties and before
 * getLocation, since it reads the location list, opens the staging connection and prepares the two
 * statements that getLocation and close use.
 */
package com.fenvatra.bj.orders;

import com.fenvatra.util.DBConnection;
import com.fenvatra.util.PropertyUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.apache.log4j.Logger;

public class BJOrderLocationFinder
{
   private Properties properties = null;

   private Connection stagingCon = null;

   private String[] locations = null;

   private PreparedStatement stagingSelect = null;

   private PreparedStatement stagingInsert = null;
   
   private static Logger logger = Logger.getLogger(BJOrderLocationFinder.class);
   
   public BJOrderLocationFinder()
   {
   }

   public Properties getProperties()
   {
      return properties;
   }

   public void initialize() throws Exception
   {
      logger.info("Initializing staging database connection.");
      
      // get the list of locations
      String locationList = PropertyUtils.getValidatedProperty(properties,
            BJOrderPreProcessor.LOCATIONS);

      // The Locations property is a colon-separated list, and its order is the order in which
      // location databases are searched in getLocation.
      locations = locationList.split(":");

      // initialize access to the staging database
      String staging = BJOrderPreProcessor.LOCAL_DB_PREFIX;
      DBConnection stagingConnection = new DBConnection();

      stagingConnection.setPropertyPrefix(staging);
      stagingConnection.parseProperties(properties);
      stagingCon = stagingConnection.connect();
      
      // set up the prepared statements
      String stagingQuery 
                 = "select FENVATRA_LOCATION from BJ_STORE_CROSS_REF where BJSTORE = ?";
      stagingSelect = stagingCon.prepareStatement(stagingQuery);
      
      String insertStatement 
           = "insert into BJ_STORE_CROSS_REF (FENVATRA_LOCATION, BJSTORE) VALUES (?, ?)";
      stagingInsert = stagingCon.prepareStatement(insertStatement);
   }
   
   public void close()
   {
      logger.info("Closing active database connections.");
      
      try
      {
         stagingSelect.close();
         stagingInsert.close();
         stagingCon.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   public void setProperties(Properties properties)
   {
      this.properties = properties;
   }

   public String getLocation(String clubNumber) throws Exception
   {
      logger.info("Retrieving location for club " + clubNumber);
      
      String retVal = null;

      stagingSelect.setString(1, clubNumber);
      ResultSet rs = stagingSelect.executeQuery();

      // When staging has no row, the location databases are searched; if none has the club, retVal
      // stays null and writeOrder sends the order to the ERROR file.
      if (rs.next() == false)
      {
         boolean found = false;

         for (String location : this.locations)
         {
            // connect to database location
            DBConnection connection = new DBConnection();
            // The location name picks both the database, through the property prefix formed from
            // the location plus Database. (for example 12Database. for location 12), and the LOC
            // value filtered in the query.
            connection.setPropertyPrefix(location
                  + BJOrderPreProcessor.DATABASE);

            connection.parseProperties(properties);
            // A connection is opened and closed for every location tried, on every lookup that
            // misses staging.
            Connection con = connection.connect();

            try
            {
               // determine if club number is in database location
               StringBuilder stringBuilder = new StringBuilder();
               stringBuilder.append("SELECT OECRTS.LOC FROM OECRTS");
               stringBuilder
                     .append(" INNER JOIN OECUSL ON OECRTS.LOC=OECUSL.LOC AND OECRTS.CUSTOMER = OECUSL.CUSTOMER");
               stringBuilder
                     .append(" WHERE OECRTS.LOC = ? AND OECRTS.CONTRACT = 'BJ' and OECRTS.CUSTOMER = ?");

               String v4Select = stringBuilder.toString();
               PreparedStatement statement = con.prepareStatement(v4Select);
               statement.setString(1, location);
               // The customer value is the club number with one leading space, for example " X123"
               // for club X123.
               statement.setString(2, " " + clubNumber);

               ResultSet v4rs = statement.executeQuery();

               if (v4rs.next())
               {
                  retVal = v4rs.getString(1);
                  found = true;
               }

               // clean up resources
               v4rs.close();
               statement.close();
            }
            finally
            {
               con.close();
            }

            if (found == true)
            {
               logger.debug("Club was found in V4 in location " + retVal);
               // Because the search stops at the first match, a club present in several locations
               // gets the one listed earliest in the Locations property.
               break; // we have the location required, no need to go further
            }
         }

         rs.close();

         // club number was found in one of the V4 lookups.  Add the club and location to the
         // staging database for future use.
         if (found == true)
         {
            logger.debug("Adding club to staging database.");
            stagingInsert.setString(1, retVal);
            stagingInsert.setString(2, clubNumber);
            stagingInsert.execute();
         }

      }
      else
      {
         logger.debug("Club was found in staging database.");
         // If several cross-reference rows exist for a club, only the first one returned is used.
         retVal = rs.getString(1);
      }

      return retVal;
   }

}
