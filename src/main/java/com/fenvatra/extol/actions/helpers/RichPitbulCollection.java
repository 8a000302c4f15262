/*
 * Totals integer quantities per distinct product code, product date and status, then renders each
 * total as a fixed-layout text line. addValue joins the three values with a colon into one key and
 * adds the quantity to any total already kept under that key. getNormalizedData walks the keys in
 * first-insertion order and passes each key with its total to buildK3StringValue, which splits the
 * key back into its three parts.
 */
package com.fenvatra.extol.actions.helpers;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class RichPitbulCollection
{
   private LinkedHashMap<String, Integer> hashMap = new LinkedHashMap<String, Integer>();
   private final String delimiter = ":";
   
   public RichPitbulCollection()
   {
      
   }
   
   public void addValue(String productCode, String productDate, String status, int quantity)
   {
      StringBuffer key = new StringBuffer();
      
      key.append(productCode);
      key.append(this.delimiter);
      key.append(productDate);
      key.append(this.delimiter);
      key.append(status);
      
      // Check if the key already exists
      if(this.hashMap.containsKey(key.toString()))
      {
         // Repeated keys accumulate: adding 5 and then 3 for the same code, date and status leaves
         // 8, and the int sum wraps on overflow.
         int currentQuantity = this.hashMap.get(key.toString());
         int newQuantity = currentQuantity + quantity;
         this.hashMap.put(key.toString(), newQuantity);
      }
      else
      {
         this.hashMap.put(key.toString(), quantity);
      }
   }
   
   public Vector<String> getNormalizedData() throws Exception
   {
      Vector<String> retValues = new Vector<String>();
      
      for(Iterator<String> keyItr = this.hashMap.keySet().iterator(); keyItr.hasNext(); )
      {
         String currentKey = keyItr.next();
         int currentValue = this.hashMap.get(currentKey);
         String formattedValue = this.buildK3StringValue(currentKey, currentValue);
         
         retValues.add(formattedValue);
      }
      
      return retValues;
   }
   
   private String buildK3StringValue(String key, int value) throws Exception
   {
      StringBuffer returnValue = new StringBuffer();
      // Exactly three pieces are required, so a code, date or status containing a colon, or an
      // empty status (String.split drops trailing empty strings), makes the count differ and an
      // Exception is thrown.
      String[] keyValues = key.split(":");
      
      if(keyValues.length == 3)
      {
         // Create the values
         returnValue.append(keyValues[0]);
         returnValue.append(" ");
         returnValue.append(keyValues[1]);
         
         // Create the quantity section, zero padded to seven digits
         String quantity = String.valueOf(value);
         int length = quantity.length();
         // Left-pads the quantity with zeros to seven characters and adds none when it is longer;
         // code "ABC", date "0101", status "S" and total 42 give "ABC 01010000042S".
         int numPadChars = 7 - length;
         
         for(int x = 0; x < numPadChars; x++)
         {
            returnValue.append("0");
         }
         
         returnValue.append(quantity);
         returnValue.append(keyValues[2]);
      }
      else
      {
         throw new Exception("Invalid key structure: " + key);
      }
      
      return returnValue.toString();
   }
}
