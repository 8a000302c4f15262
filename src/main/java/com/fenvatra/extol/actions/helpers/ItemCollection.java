package com.fenvatra.extol.actions.helpers;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Groups items by a caller-supplied key and keeps insertion order through the LinkedHashMap.
 * Repeat adds under an existing key fold into the first item rather than creating a new one.
 */
public class ItemCollection
{
   private LinkedHashMap<String, Item> itemMap = new LinkedHashMap<String, Item>();
   private LinkedList<String> itemKeys = new LinkedList<String>();
   private boolean populatedKeys = false;
   
   /**
    * Initialize internal class objects.
    */
   public ItemCollection()
   {
      
   }
   
   /**
    * Adds an item to the collection under the given key and sums the
    * quantities of items sharing that key.
    * 
    * @param key
    * @param itemNumber
    * @param upc
    * @param lineNumber
    * @param orderQuantity
    * @param shipQuantity
    * @param differenceQuantity
    * @param orderUOM
    * @param lot
    * @param fieldOne
    * @param fieldTwo
    */
   public void addItem(String key, String itemNumber, String upc, Integer lineNumber, 
               Double orderQuantity, Double shipQuantity, Double differenceQuantity, 
               String orderUOM, String lot, String fieldOne, String fieldTwo)
   {
      // On a repeat key only the order and ship quantities are summed. Item number, UPC, line
      // number, difference quantity, UOM, lot and both fields keep the values from the first add,
      // and the new arguments for them are ignored.
      if(this.itemMap.containsKey(key))
      {
         Item currentValues = this.itemMap.get(key);
         // Both the stored and the passed quantities are unboxed here, so a null in either throws
         // NullPointerException. Example: a stored 2.0 plus a passed 3.5 gives 5.5.
         double totalQuantity = currentValues.getOrderQuantity();
         totalQuantity += orderQuantity;
         
         currentValues.setOrderQuantity(totalQuantity);
         
         // Sum the total ship quantity
         totalQuantity = currentValues.getShipQuantity();
         totalQuantity += shipQuantity;
         
         currentValues.setShipQuantity(totalQuantity); 
      }
      else
      {
         Item currentValues = new Item();
         currentValues.setItemNumber(itemNumber);
         currentValues.setUpc(upc);
         currentValues.setLineNumber(lineNumber);
         currentValues.setOrderQuantity(orderQuantity);
         currentValues.setShipQuantity(shipQuantity);
         currentValues.setDifferenceQuantity(differenceQuantity);
         currentValues.setOrderUOM(orderUOM);
         currentValues.setLot(lot);
         currentValues.setFieldOne(fieldOne);
         currentValues.setFieldTwo(fieldTwo);
         
         this.itemMap.put(key, currentValues);
      }
   }
   
   /**
    * Adds an item to the collection under the given key and sums the
    * quantities of items sharing that key. The field values of merged
    * items may be appended to the existing ones.
    * 
    * @param key
    * @param itemNumber
    * @param upc
    * @param lineNumber
    * @param orderQuantity
    * @param shipQuantity
    * @param differenceQuantity
    * @param orderUOM
    * @param lot
    * @param fieldOne
    * @param appendFieldOne
    * @param fieldTwo
    * @param appendFieldTwo
    * @param appendChar
    */
   public void addItem(String key, String itemNumber, String upc, Integer lineNumber, 
               Double orderQuantity, Double shipQuantity, Double differenceQuantity, 
               String orderUOM, String lot, String fieldOne, Boolean appendFieldOne,
               String fieldTwo, Boolean appendFieldTwo, String appendChar)
   {
      // Same merge rule as the other overload. In addition, fieldOne and fieldTwo can be
      // concatenated instead of being kept from the first add.
      if(this.itemMap.containsKey(key))
      {
         Item currentValues = this.itemMap.get(key);
         double totalQuantity = currentValues.getOrderQuantity();
         totalQuantity += orderQuantity;
         
         currentValues.setOrderQuantity(totalQuantity);
         
         // Sum the total ship quantity
         totalQuantity = currentValues.getShipQuantity();
         totalQuantity += shipQuantity;
         
         currentValues.setShipQuantity(totalQuantity); 
         
         // The Boolean flags are unboxed, so a null flag throws NullPointerException on a repeat
         // key. Example: a stored "A", appendChar "," and a new "B" give "A,B". A null stored
         // value gives "null,B".
         if(appendFieldOne)
         {
            StringBuilder newFieldOne = new StringBuilder();
            newFieldOne.append(currentValues.getFieldOne());
            newFieldOne.append(appendChar);
            newFieldOne.append(fieldOne);
            currentValues.setFieldOne(newFieldOne.toString());
         }
         
         if(appendFieldTwo)
         {
            StringBuilder newFieldTwo = new StringBuilder();
            newFieldTwo.append(currentValues.getFieldTwo());
            newFieldTwo.append(appendChar);
            newFieldTwo.append(fieldTwo);
            currentValues.setFieldTwo(newFieldTwo.toString());
         }
      }
      else
      {
         Item currentValues = new Item();
         currentValues.setItemNumber(itemNumber);
         currentValues.setUpc(upc);
         currentValues.setLineNumber(lineNumber);
         currentValues.setOrderQuantity(orderQuantity);
         currentValues.setShipQuantity(shipQuantity);
         currentValues.setDifferenceQuantity(differenceQuantity);
         currentValues.setOrderUOM(orderUOM);
         currentValues.setLot(lot);
         currentValues.setFieldOne(fieldOne);
         currentValues.setFieldTwo(fieldTwo);
         
         this.itemMap.put(key, currentValues);
      }
   }
   
   /**
    * Retrieves the item keys in the collection.
    * 
    * @return
    */
   public Vector<String> getItemKeys()
   {
      Vector<String> returnList = new Vector<String>();
      
      for(Iterator<String> itemItr = this.itemMap.keySet().iterator(); itemItr.hasNext(); )
      {
         returnList.add(itemItr.next());
      }
      
      return returnList;
   }
   
   
   /**
    * Retrieves the item keys sorted in their natural string order.
    * 
    * @return
    */
   public Vector<String> getSortedItemKeys()
   {
      Vector<String> results = new Vector<String>();
      // Keys sort lexicographically, not numerically, so "10" comes before "9".
      TreeSet<String> itemKeys = new TreeSet<String>();
     
      itemKeys.addAll(this.itemMap.keySet());
      
      for(Iterator<String> keyItr = itemKeys.iterator(); keyItr.hasNext(); )
      {
         results.add(keyItr.next());
      }
         
      return results;
   }
   
   
   /**
    * Retrieves the item information for a specific key 
    * in the collection.
    * 
    * @param key
    * @return
    */
   public String getItemInfo(String key)
   {
      // An unknown key returns "" rather than null.
      String returnValue = new String();
      
      // An unknown key yields an empty string
      if(this.itemMap.containsKey(key))
      {
         Item currentItem = this.itemMap.get(key);
         
         returnValue = currentItem.getItemInfoString();
      }
      
      
      return returnValue;
   }
   
   /**
    * Retrieves the next item key in insertion order, or null
    * once all keys have been returned.
    *
    * @return
    */
   public String getNextKey()
   {
      // Keys are copied only on the first call. Keys added after that are never returned. Each
      // call removes the key it returns. Once the list is drained the method returns null for
      // good, because populatedKeys is never reset.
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
