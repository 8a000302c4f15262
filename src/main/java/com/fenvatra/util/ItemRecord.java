package com.fenvatra.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A record built from one fixed-width line. Characters 0-6 are the customer item, 6-14 a MM/dd/yy
 * date, and 14-20 the quantity.
 */
public class ItemRecord
{
	/**
	 * A line shorter than 20 characters, or a non-numeric item field, throws out of the
	 * constructor.
	 */
	public ItemRecord (String dataLine)
	{
		// Parsing drops leading zeros, so "000123" is stored as "123".
		this.cusItem = Integer.parseInt(dataLine.substring(0, 6)) + "";
		try
		{
			// "MM/dd/yy" fills the 8 characters at 6-14. If parsing fails, wkEndDt stays null.
			this.wkEndDt = sdf.parse(dataLine.substring(6, 14));
		}
		catch (ParseException pe)
		{
			pe.printStackTrace();
		}
		try
		{
			// The int is widened to double. If parsing fails, fcQty stays 0.0.
			this.fcQty = Integer.parseInt(dataLine.substring(14, 20));
		} 
		catch (NumberFormatException nfe)
		{
			nfe.printStackTrace();
		}
	}

	/**
	 * Field initializers run before the constructor body, so sdf is set when the constructor uses
	 * it. Each record has its own SimpleDateFormat, which is not thread-safe.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
	private int fcstKey = 0;
	private int fcstHd = 0;
	private String loc = "";
	private String storAcct = "";
	private String item = "";
	private String uomt = "";
	private String contract = "";
	private String customer = "";
	private String billTo = "";
	private Date wkEndDt = null;
	private double fcQty = 0.0d;
	private String uomq = "";
	private double nwght = 0.0d;
	private double gwght = 0.0d;
	private String uomw = "";
	private String cusItem = "";
	private String status = "";
	
	/**
	 * @return the billTo
	 */
	public String getBillTo() 
	{
		return this.billTo;
	}
	
	/**
	 * @param billTo the billTo to set
	 */
	public void setBillTo(String billTo) 
	{
		this.billTo = billTo;
	}
	
	/**
	 * @return the contract
	 */
	public String getContract() 
	{
		return this.contract;
	}

	/**
	 * @param contract the contract to set
	 */
	public void setContract(String contract) 
	{
		this.contract = contract;
	}
	
	/**
	 * @return the customer
	 */
	public String getCustomer() 
	{
		return customer;
	}
	/**
	 * @param customer the customer to set
	 */
	public void setCustomer(String customer) 
	{
		this.customer = customer;
	}
	/**
	 * @return the fcQty
	 */
	public double getFcQty() 
	{
		return fcQty;
	}
	/**
	 * @param fcQty the fcQty to set
	 */
	public void setFcQty(double fcQty) 
	{
		this.fcQty = fcQty;
	}
	/**
	 * @return the fcstHd
	 */
	public int getFcstHd() 
	{
		return fcstHd;
	}
	/**
	 * @param fcstHd the fcstHd to set
	 */
	public void setFcstHd(int fcstHd) 
	{
		this.fcstHd = fcstHd;
	}
	/**
	 * @return the fcstKey
	 */
	public int getFcstKey() 
	{
		return fcstKey;
	}
	/**
	 * @param fcstKey the fcstKey to set
	 */
	public void setFcstKey(int fcstKey) 
	{
		this.fcstKey = fcstKey;
	}
	/**
	 * @return the gwght
	 */
	public double getGwght() 
	{
		return gwght;
	}
	/**
	 * @param gwght the gwght to set
	 */
	public void setGwght(double gwght) 
	{
		this.gwght = gwght;
	}
	/**
	 * @return the loc
	 */
	public String getLoc() 
	{
		return loc;
	}
	/**
	 * @param loc the loc to set
	 */
	public void setLoc(String loc) 
	{
		this.loc = loc;
	}
	/**
	 * @return the nwght
	 */
	public double getNwght() 
	{
		return nwght;
	}
	/**
	 * @param nwght the nwght to set
	 */
	public void setNwght(double nwght) 
	{
		this.nwght = nwght;
	}
	/**
	 * @return the storAcct
	 */
	public String getStorAcct() 
	{
		return storAcct;
	}
	/**
	 * @param storAcct the storAcct to set
	 */
	public void setStorAcct(String storAcct) 
	{
		this.storAcct = storAcct;
	}
	/**
	 * @return the uomq
	 */
	public String getUomq() 
	{
		return uomq;
	}
	/**
	 * @param uomq the uomq to set
	 */
	public void setUomq(String uomq) 
	{
		this.uomq = uomq;
	}
	/**
	 * @return the uomt
	 */
	public String getUomt() 
	{
		return uomt;
	}
	/**
	 * @param uomt the uomt to set
	 */
	public void setUomt(String uomt) 
	{
		this.uomt = uomt;
	}
	/**
	 * @return the uomw
	 */
	public String getUomw() 
	{
		return uomw;
	}
	/**
	 * @param uomw the uomw to set
	 */
	public void setUomw(String uomw) 
	{
		this.uomw = uomw;
	}
	/**
	 * @return the wkEndDt
	 */
	public Date getWkEndDt() 
	{
		return wkEndDt;
	}
	/**
	 * @param wkEndDt the wkEndDt to set
	 */
	public void setWkEndDt(Date wkEndDt) 
	{
		this.wkEndDt = wkEndDt;
	}	
	
	/**
	 * @return the item
	 */
	public String getItem() 
	{
		return item;
	}

	/**
	 * @param item the item to set
	 */
	public void setItem(String item) 
	{
		this.item = item;
	}

	public String getCusItem()
	{
		return cusItem;
	}

	public void setCusItem(String cusItem)
	{
		this.cusItem = cusItem;
	}

	/**
	 * @return the status
	 */
	public String getStatus()
	{
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status)
	{
		this.status = status;
	}
}
