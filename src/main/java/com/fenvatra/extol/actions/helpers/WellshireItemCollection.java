/*
 * Groups order lines by line number, item number and manufacture date, summing their quantities
 * and recording pick jobs on each grouped WellshireItem, and fetches per-case weights for those
 * items on demand. Callers fill it with addItem, then walk keys through getItemKeys or getNextKey
 * and ask getItemInfo or getItemWeights for each key. Fetched weights are cached in a second map
 * keyed by item number and pick job, so later requests for the same pair draw from the same
 * PickJobWeights object instead of calling the lookup again.
 */
package com.fenvatra.extol.actions.helpers;

import com.fenvatra.extol.FenvatraEbiActions;
import com.fenvatra.extol.wellshire.PickJobQuantity;
import com.fenvatra.extol.wellshire.PickJobWeights;
import com.fenvatra.extol.wellshire.WellshireItem;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

public class WellshireItemCollection
{
   private LinkedHashMap<String, WellshireItem> itemMap = new LinkedHashMap<String, WellshireItem>();
   /**
    * Weight cache keyed "itemNumber:pickJob"; it ignores line number and date, so groups for the
    * same item and pick job share one entry.
    */
   private LinkedHashMap<String, PickJobWeights> weights = new LinkedHashMap<String, PickJobWeights>();
   
   private final String delimiter = ":";
   
   /**
    * Queue consumed by getNextKey; it is filled once, on the first call.
    */
   private LinkedList<String> itemKeys = new LinkedList<String>();
   private boolean populatedKeys = false;
   
   public WellshireItemCollection()
   {
      
   }
   
   public void addItem(String itemNumber, Integer lineNumber, 
            Double orderQuantity, Double shipQuantity, Double differenceQuantity,
            String weightType, String orderUOM, String manufactureDate, 
            Integer pickJob, Integer pickQty)
   {
      // The key is "lineNumber:itemNumber:manufactureDate", so 10, "A100" and "0501" give
      // "10:A100:0501"; a null line number fails here with NullPointerException.
      StringBuilder key = new StringBuilder();
      
      key.append(lineNumber.toString());
      key.append(this.delimiter);
      key.append(itemNumber);
      key.append(this.delimiter);
      key.append(manufactureDate);
      
      if(this.itemMap.containsKey(key.toString()))
      {
         WellshireItem currentItem = this.itemMap.get(key.toString());
         double totalQty = currentItem.getOrderQuantity();
         totalQty += orderQuantity;
         currentItem.setOrderQuantity(totalQty);
         
         totalQty = currentItem.getShipQuantity();
         totalQty += shipQuantity;
         currentItem.setShipQuantity(totalQty);
         
         // On a merge only order and ship quantities are summed and the pick job is added;
         // difference quantity, weight type and order unit stay as given by the first call for the
         // key.
         currentItem.setDate(manufactureDate);
         currentItem.addPickJob(pickJob, pickQty);
      }
      else
      {
         WellshireItem currentItem = new WellshireItem();
         currentItem.setItemNumber(itemNumber);
         currentItem.setLineNumber(lineNumber);
         currentItem.setOrderQuantity(orderQuantity);
         currentItem.setShipQuantity(shipQuantity);
         currentItem.setDifferenceQuantity(differenceQuantity);
         currentItem.setWeightType(weightType);
         currentItem.setOrderUOM(orderUOM);
         currentItem.setDate(manufactureDate);
         currentItem.addPickJob(pickJob, pickQty);
         
         this.itemMap.put(key.toString(), currentItem);
      }
   }
   
   public Vector<String> getItemKeys()
   {
      Vector<String> returnList = new Vector<String>();
      
      for(Iterator<String> itemItr = this.itemMap.keySet().iterator(); itemItr.hasNext(); )
      {
         returnList.add(itemItr.next());
      }
      
      return returnList;
   }
   
   public String getItemInfo(String key)
   {
      String returnValue = new String();
      
      // An unknown key yields an empty string
      if(this.itemMap.containsKey(key))
      {
         WellshireItem currentItem = this.itemMap.get(key);
         
         returnValue = currentItem.getItemInfoString();
      }
      
      return returnValue;
   }
   
   /**
    * Returns one weight string per picked case for a key whose item has weight type "V"
    * (surrounding spaces ignored); unknown keys and other weight types give an empty vector. For
    * each pick job on the item's date code it draws as many weights as that job's quantity,
    * loading them first when the item and pick job pair is not cached.
    */
   public Vector<String> getItemWeights(String key, String properties, String location) throws Exception
   {
      Vector<String> returnValue = new Vector<String>();
      
      if(this.itemMap.containsKey(key))
      {
         WellshireItem currentItem = this.itemMap.get(key);
         
         
         if("V".equals(currentItem.getWeightType().trim()))
         {
            PickJobQuantity[] pickArray = currentItem.getDateCode().getPickJobQuantities();
         
            for(PickJobQuantity currentPickJob : pickArray)
            {
               StringBuilder itemKey = new StringBuilder();
               itemKey.append(currentItem.getItemNumber());
               itemKey.append(this.delimiter);
               itemKey.append(currentPickJob.getPickJob().toString());
               
               if(this.weights.containsKey(itemKey.toString()))
               {
                  PickJobWeights jobWeights = this.weights.get(itemKey.toString());
                  
                  for(int x = 0; x < currentPickJob.getQuantity().intValue(); x++)
                  {
                     returnValue.add(jobWeights.getNextWeight().toString());
                  }
               }
               else
               {
                  // The weights for this pick job have not been loaded yet
                  Object[] parameters = new Object[5];
                  
                  parameters[1] = properties;
                  parameters[2] = location;
                  parameters[3] = currentPickJob.getPickJob().toString();
                  parameters[4] = currentItem.getItemNumber();
                  
                  try
                  {
                     // The lookup receives the array with slot 0 empty; afterwards slot 0 is read
                     // as the vector of weight strings, while slots 1 to 4 carry properties,
                     // location, pick job and item number.
                     FenvatraEbiActions.getPickJobCaseWeights(parameters, null, null);
                     
                     Vector<String> jobWeights = (Vector<String>)parameters[0];
                     PickJobWeights currentJob = new PickJobWeights();
                     currentJob.setItemNumber(currentItem.getItemNumber());
                     currentJob.setPickJob(currentPickJob.getPickJob());
                     
                     // Populate the weights
                     for(String currentWeight : jobWeights)
                     {
                        // Each returned string is parsed with Double.valueOf, so a non-numeric
                        // weight ends the call with NumberFormatException.
                        currentJob.addWeight(Double.valueOf(currentWeight));
                     }
                     
                     this.weights.put(itemKey.toString(), currentJob);
                     
                     for(int x = 0; x < currentPickJob.getQuantity().intValue(); x++)
                     {
                        returnValue.add(currentJob.getNextWeight().toString());
                     }
                     
                     
                  }
                  catch(Exception error)
                  {
                     throw error;
                  }
               }
            }
         }
      }
      
      return returnValue;
   }
   
   /**
    * Returns keys one at a time in insertion order and null once exhausted; the queue is a
    * snapshot taken on the first call, so items added afterwards never appear and nothing refills
    * it.
    */
   public String getNextKey()
   {
      String nextKey = null;
      
      // Populate the keys, if necessary
      if(!this.populatedKeys)
      {
         Vector<String> keyValues = this.getItemKeys();
         
         for(Iterator<String> keyValueItr = keyValues.iterator(); keyValueItr.hasNext(); )
         {
            this.itemKeys.add(keyValueItr.next());
         }
         
         this.populatedKeys = true;
      }
      
      if(!this.itemKeys.isEmpty())
      {
         nextKey = this.itemKeys.poll();
      }
      
      return nextKey;
   }
}
