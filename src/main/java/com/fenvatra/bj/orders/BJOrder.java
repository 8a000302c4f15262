/*
 * Holds the raw records of one order: three header lines, any number of order lines and an
 * optional trailer, all kept as the text the parser read. Setting the first header also extracts
 * the club number, and toString rebuilds the records as newline-terminated text for output.
 */
package com.fenvatra.bj.orders;

import java.util.ArrayList;

public class BJOrder
{
   /**
    * Headers and trailer default to empty strings, so toString writes an empty line for any header
    * never set.
    */
   private String header1 = "";

   private String header2 = "";

   private String header3 = "";

   private ArrayList<String> orderData = new ArrayList<String>();

   private String trailer = "";

   private String clubNumber = "";

   public BJOrder()
   {
   }

   public String getClubNumber()
   {
      return this.clubNumber;
   }
   
   public void setClubNumber(String clubNumber)
   {
      this.clubNumber = clubNumber;
   }
   
   public String getHeader1()
   {
      return header1;
   }

   public void setHeader1(String header1)
   {
      this.header1 = header1;
      
      // The club number is the three characters at indexes 62 to 64 of the first header, so that
      // header must be at least 65 characters long or substring throws
      // StringIndexOutOfBoundsException.
      this.setClubNumber(header1.substring(62, 65));
   }

   public String getHeader2()
   {
      return header2;
   }

   public void setHeader2(String header2)
   {
      this.header2 = header2;
   }

   public String getHeader3()
   {
      return header3;
   }

   public void setHeader3(String header3)
   {
      this.header3 = header3;
   }

   public String getTrailer()
   {
      return trailer;
   }

   public void setTrailer(String trailer)
   {
      this.trailer = trailer;
   }

   public void addOrderLine(String orderLine)
   {
      orderData.add(orderLine);
   }
   
   /**
    * Writes header1, header2 and header3, then each order line, each followed by "\n". The trailer
    * is added last, also followed by "\n", only if it is not empty.
    */
   public String toString()
   {
      StringBuilder stringBuilder = new StringBuilder();
      
      stringBuilder.append(this.header1);
      stringBuilder.append("\n");
      stringBuilder.append(this.header2);
      stringBuilder.append("\n");
      stringBuilder.append(this.header3);
      stringBuilder.append("\n");
      
      for(String s : this.orderData)
      {
         stringBuilder.append(s);
         stringBuilder.append("\n");
      }
      
      if (this.trailer.length() > 0)
      {
         stringBuilder.append(this.trailer);
         stringBuilder.append("\n");
      }
      
      return stringBuilder.toString();
   }
}
