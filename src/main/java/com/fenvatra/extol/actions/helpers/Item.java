package com.fenvatra.extol.actions.helpers;

/**
 * Container class that collects the important pieces of
 * information about an item.
 */
public class Item
{
   private String itemNumber = null;
   private String upc = null;
   private Integer lineNumber = null;
   private Double orderQuantity = null;
   private Double shipQuantity = null;
   private Double differenceQuantity = null;
   private String orderUOM = null;
   private String lot = null;
   private String fieldOne = null;
   private String fieldTwo = null;
   
   /**
    * Separator used by getItemInfoString. A field value that itself contains ":" shifts the
    * positions of every later field for anything that splits the string on it.
    */
   private final String delimiter = ":";

   /**
    * Retrieves the lineNumber.
    * 
    * @return the lineNumber.
    */
   public Integer getLineNumber()
   {
      return lineNumber;
   }

   /**
    * @param lineNumber is the lineNumber to set.
    */
   public void setLineNumber(Integer lineNumber)
   {
      this.lineNumber = lineNumber;
   }

   /**
    * Retrieves the orderQuantity.
    * 
    * @return the orderQuantity.
    */
   public Double getOrderQuantity()
   {
      return orderQuantity;
   }

   /**
    * @param orderQuantity is the orderQuantity to set.
    */
   public void setOrderQuantity(Double orderQuantity)
   {
      this.orderQuantity = orderQuantity;
   }

   /**
    * Retrieves the shipQuantity.
    * 
    * @return the shipQuantity.
    */
   public Double getShipQuantity()
   {
      return shipQuantity;
   }

   /**
    * @param shipQuantity is the shipQuantity to set.
    */
   public void setShipQuantity(Double shipQuantity)
   {
      this.shipQuantity = shipQuantity;
   }

   /**
    * Retrieves the differenceQuantity.
    * 
    * @return the differenceQuantity.
    */
   public Double getDifferenceQuantity()
   {
      return differenceQuantity;
   }
   
   /**
    * @param differenceQuantity is the differenceQuantity to set.
    */
   public void setDifferenceQuantity(Double differenceQuantity)
   {
      this.differenceQuantity = differenceQuantity;
   }
   
   /**
    * Retrieves the orderUOM.
    * 
    * @return the orderUOM.
    */
   public String getOrderUOM()
   {
      return orderUOM;
   }
   
   /**
    * @param orderUOM is the orderUOM to set.
    */
   public void setOrderUOM(String orderUOM)
   {
      this.orderUOM = orderUOM;
   }

   /**
    * Retrieves the itemNumber.
    * 
    * @return the itemNumber.
    */
   public String getItemNumber()
   {
      return itemNumber;
   }

   /**
    * @param itemNumber is the itemNumber to set.
    */
   public void setItemNumber(String itemNumber)
   {
      this.itemNumber = itemNumber;
   }

   /**
    * Retrieves the upc.
    * 
    * @return the upc.
    */
   public String getUpc()
   {
      return upc;
   }

   /**
    * @param upc is the upc to set.
    */
   public void setUpc(String upc)
   {
      this.upc = upc;
   }
   
   public String getLot()
   {
      return lot;
   }
   
   public void setLot(String lot)
   {
      this.lot = lot;
   }
   
   public String getFieldOne()
   {
      return fieldOne;
   }
   
   public void setFieldOne(String fieldOne)
   {
      this.fieldOne = fieldOne;
   }
   
   public String getFieldTwo()
   {
      return fieldTwo;
   }
   
   public void setFieldTwo(String fieldTwo)
   {
      this.fieldTwo = fieldTwo;
   }
   
   /**
    * Joins all ten fields in a fixed order: itemNumber, upc, lineNumber, orderQuantity,
    * shipQuantity, differenceQuantity, orderUOM, lot, fieldOne, fieldTwo. Unset String and Double
    * fields come out as the text "null". Example: "A1:0123:3:5.0:4.0:1.0:EA:L7:x:y".
    */
   public String getItemInfoString()
   {
      StringBuilder returnValue = new StringBuilder();
      returnValue.append(itemNumber);
      returnValue.append(delimiter);
      returnValue.append(upc);
      returnValue.append(delimiter);
      // lineNumber must be set before this is called, because toString() on a null Integer throws
      // NullPointerException. Every other field tolerates null.
      returnValue.append(lineNumber.toString());
      returnValue.append(delimiter);
      // Doubles are written in Double.toString form, so a quantity of 5 appears as "5.0".
      returnValue.append(orderQuantity);
      returnValue.append(delimiter);
      returnValue.append(shipQuantity);
      returnValue.append(delimiter);
      returnValue.append(differenceQuantity);
      returnValue.append(delimiter);
      returnValue.append(orderUOM);
      returnValue.append(delimiter);
      returnValue.append(lot);
      returnValue.append(delimiter);
      returnValue.append(fieldOne);
      returnValue.append(delimiter);
      returnValue.append(fieldTwo);
      
      return returnValue.toString();
   }
   
}
