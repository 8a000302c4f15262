/*
 * Writes orders to one output file per location, opening a file the first time a location is seen
 * and reusing its stream afterwards. Directory and file name must be set before the first write,
 * and close must follow the last write.
 */
package com.fenvatra.bj.orders;

import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class BJFileHandler
{
   private String fileName = null;

   private String outputDirectory = null;

   private Hashtable<String, FileOutputStream> outputFileStreams
                                                        = new Hashtable<String, FileOutputStream>();
   
   private static Logger logger = Logger.getLogger(BJFileHandler.class);
   
   public BJFileHandler()
   {
   }

   public String getFileName()
   {
      return this.fileName;
   }
   
   public void setFileName(String fileName)
   {
      this.fileName = fileName;
   }
   
   public String getOutputDirectory()
   {
      return this.outputDirectory;
   }
   
   public void setOutputDirectory(String directory)
   {
      this.outputDirectory = directory;
   }
   
   public void writeOrder(String location, BJOrder order) throws Exception
   {
      FileOutputStream outputStream = null;

      if (location == null)
      {
         logger.warn("Location was null.  Order will be written to the error file.");
         // A null location is mapped to the key ERROR, so every such order goes to the file ending
         // in _ERROR.
         location = "ERROR";
      }
      
      if (outputFileStreams.containsKey(location))
      {
         logger.debug("Using existing output stream.");
         outputStream = outputFileStreams.get(location);
      }
      else
      {
         logger.debug("Creating new output stream and adding to collection.");
         
         StringBuilder stringBuilder = new StringBuilder();
         stringBuilder.append(this.outputDirectory);
         stringBuilder.append(this.fileName);
         stringBuilder.append("_");
         // The parts are joined with no separator added, so the directory must end with its own
         // separator; for example /out/, orders and 12 give /out/orders_12.
         stringBuilder.append(location);
            
         String outputFileName = stringBuilder.toString();
         
         // Opening without append mode replaces any earlier contents of a file with that name.
         outputStream = new FileOutputStream(outputFileName);
         outputFileStreams.put(location, outputStream);
      }
      
      logger.debug("Writing order data to file.");
      outputStream.write(order.toString().getBytes());
      outputStream.flush();
   }
   
   public void close()
   {
      FileOutputStream outputStream = null;
      
      logger.debug("Closing all resources.");
      
      Enumeration<FileOutputStream> enumeration = outputFileStreams.elements();
      
      // A failure closing one stream is printed and the loop continues, so the remaining streams
      // are still closed.
      while (enumeration.hasMoreElements())
      {
         outputStream = enumeration.nextElement();
         
         try
         {
            outputStream.close();
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }
   }

}
