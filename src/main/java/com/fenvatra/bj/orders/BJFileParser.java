/*
 * Reads the whole input stream as text, splits it into lines and groups them into orders by each
 * line's two-character record code. A 21 line starts a new order, 22, 23 and 40 lines fill in the
 * active order, a 92 line completes it, and lines with any other code are skipped. parseBJFile
 * must run before getBjOrders returns anything.
 */
package com.fenvatra.bj.orders;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class BJFileParser
{
   private InputStream is = null;

   private final String HEADER1 = "21";

   private final String HEADER2 = "22";

   private final String HEADER3 = "23";

   private final String ORDER_LINE = "40";

   private final String TRAILER = "92";

   private ArrayList<BJOrder> bjOrders = new ArrayList<BJOrder>();

   private BJOrder activeOrder = null;
   
   private static Logger logger = Logger.getLogger(BJFileParser.class);
   
   public BJFileParser(InputStream inputStream)
   {
      this.is = inputStream;
   }

   public void parseBJFile() throws Exception
   {
      logger.info("Parsing input stream.");

      byte[] fileData = new byte[is.available()];

      is.read(fileData);
      
      String data = new String(fileData);
      // Only \n splits lines, so with \r\n endings each record keeps a trailing \r; the prefix
      // checks still match because they look only at the start.
      String[] fileLines = data.split("\\n");

      for (String s : fileLines)
      {
         this.processOrderLine(s);
      }
      
      logger.debug("Parsing complete.");
   }

   private void processOrderLine(String orderLine)
   {
      if (orderLine.startsWith(HEADER1))
      {
         // A new header while an order is still open completes that order first.
         if (activeOrder != null)
         {
            bjOrders.add(activeOrder);
         }

         activeOrder = new BJOrder();
         activeOrder.setHeader1(orderLine);
      }
      else if (orderLine.startsWith(HEADER2))
      {
         activeOrder.setHeader2(orderLine);
      }
      else if (orderLine.startsWith(HEADER3))
      {
         activeOrder.setHeader3(orderLine);
      }
      else if (orderLine.startsWith(ORDER_LINE))
      {
         activeOrder.addOrderLine(orderLine);
      }
      else if (orderLine.startsWith(TRAILER))
      {
         activeOrder.setTrailer(orderLine);
         // A trailer adds the active order to the list and clears it, so the next header does not
         // add it again.
         bjOrders.add(activeOrder);
         activeOrder = null;
      }
   }

   public ArrayList<BJOrder> getBjOrders()
   {
      return this.bjOrders;
   }
}
