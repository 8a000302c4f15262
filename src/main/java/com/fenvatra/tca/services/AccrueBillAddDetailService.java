/*
 * Wraps the remote AccrueBill.AddDetail call in a proxy with eighteen inputs and two outputs. A
 * caller sets the inputs through the setters and then takes one of two paths. One path is execute,
 * which sends the inputs and reads outErrMsg and outErrCode back at once. The other is
 * executeAsync, followed by calls to poll until it returns false, at which point the outputs are
 * copied into fields. Until one of those paths has read the outputs, the getters return null and
 * 0.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

public class AccrueBillAddDetailService extends ServiceProxy  {

	private String InLoc;
	private String InVendno;
	private String InSupplier;
	private String InBillto;
	private double InChargeqty;
	private String InQtyUom;
	private double InPrice;
	private String InPriceUom;
	private double InExtAmt;
	private String InStoracct;
	private String InItem;
	private String InChrgCode;
	private String InUomItem;
	private String InResponsible;
	private int InLineNo;
	private String InTranTyp;
	private int InBillKey;
	private int InAutoSeq;
	private String outErrMsg;
	private int outErrCode;

	/**
     * Constructs an instance of the AccrueBillAddDetailService class.
     *
 
     */
    public AccrueBillAddDetailService() {
	}
    
    /**
     * The slot indices declared here are the ones execute, executeAsync and poll use, so moving a
     * parameter means changing all four methods. The 18 and 2 passed to init match the number of
     * input and output slots declared below. The second number is 1 for every slot filled through
     * setInputStr and 2 for every slot filled through setInputDbl or setInputInt.
     */
    protected void init()  throws Exception {
		service.init( "AccrueBill.AddDetail", 18, 2, 0);        
		service.initInParameter( 0, "InLoc", 1, 3, 0);
		service.initInParameter( 1, "InVendno", 1, 7, 0);
		service.initInParameter( 2, "InSupplier", 1, 6, 0);
		service.initInParameter( 3, "InBillto", 1, 7, 0);
		service.initInParameter( 4, "InChargeqty", 2, 9, 3);
		service.initInParameter( 5, "InQtyUom", 1, 2, 0);
		service.initInParameter( 6, "InPrice", 2, 9, 4);
		service.initInParameter( 7, "InPriceUom", 1, 2, 0);
		service.initInParameter( 8, "InExtAmt", 2, 9, 2);
		service.initInParameter( 9, "InStoracct", 1, 6, 0);
		service.initInParameter( 10, "InItem", 1, 16, 0);
		service.initInParameter( 11, "InChrgCode", 1, 8, 0);
		service.initInParameter( 12, "InUomItem", 1, 2, 0);
		service.initInParameter( 13, "InResponsible", 1, 12, 0);
		service.initInParameter( 14, "InLineNo", 2, 4, 0);
		service.initInParameter( 15, "InTranTyp", 1, 2, 0);
		service.initInParameter( 16, "InBillKey", 2, 9, 0);
		service.initInParameter( 17, "InAutoSeq", 2, 2, 0);
		// Output slot 0 holds outErrMsg and slot 1 holds outErrCode. In AccrueBillAddHdrService
		// these move to slots 2 and 1, behind OutBillKey in slot 0.
		service.initOutParameter(0, "outErrMsg",1, 255, 0);
		service.initOutParameter(1, "outErrCode",2, 2, 0);
	}
   
    public void execute()  throws Exception 
    {
    	// Every field is copied in slot order even if its setter was never called, so unset
    	// strings are passed as null and unset numbers as 0 or 0.0.
    	service.setInputStr( 0, InLoc );
	    service.setInputStr( 1, InVendno );
	    service.setInputStr( 2, InSupplier );
	    service.setInputStr( 3, InBillto );
	    service.setInputDbl( 4, InChargeqty );
	    service.setInputStr( 5, InQtyUom );
	    service.setInputDbl( 6, InPrice );
	    service.setInputStr( 7, InPriceUom );
	    service.setInputDbl( 8, InExtAmt );
	    service.setInputStr( 9, InStoracct );
	    service.setInputStr( 10, InItem );
	    service.setInputStr( 11, InChrgCode );
	    service.setInputStr( 12, InUomItem );
	    service.setInputStr( 13, InResponsible );
	    service.setInputInt( 14, InLineNo );
	    service.setInputStr( 15, InTranTyp );
	    service.setInputInt( 16, InBillKey );
	    service.setInputInt( 17, InAutoSeq );
	    service.execute();
	    outErrMsg = service.getOutputStr( 0 );
	    outErrCode = service.getOutputInt( 1 );
	}
    
    public void setInLoc( String val )
	{
		InLoc = val;
	}
    
    public void setInVendno( String val )
	{
		InVendno = val;
	}
    
    public void setInSupplier( String val )
	{
		InSupplier = val;
	}
    
    public void setInBillto( String val )
	{
		InBillto = val;
	}
	
    public void setInChargeqty( double val )
	{
		InChargeqty = val;
	}
    
    public void setInQtyUom( String val )
	{
		InQtyUom = val;
	}
    
    public void setInPrice( double val )
	{
		InPrice = val;
	}
    
    public void setInPriceUom( String val )
	{
		InPriceUom = val;
	}
    
    public void setInExtAmt( double val )
	{
		InExtAmt = val;
	}
    
    public void setInStoracct( String val )
	{
		InStoracct = val;
	}
    
    public void setInItem( String val )
	{
		InItem = val;
	}
    
    public void setInChrgCode( String val )
	{
		InChrgCode = val;
	}
    
    public void setInUomItem( String val )
	{
		InUomItem = val;
	}
	
    public void setInResponsible( String val )
	{
		InResponsible = val;
	}
    
    public void setInLineNo( int val )
	{
		InLineNo = val;
	}
    
    public void setInTranTyp( String val )
	{
		InTranTyp = val;
	}
    
    public void setInBillKey( int val )
	{
    	InBillKey = val;
	}
    
    public void setInAutoSeq( int val )
	{
		InAutoSeq = val;
	}
    
    public String getoutErrMsg( )
	{
		return outErrMsg;
	}

	public int getoutErrCode( )
	{
		return outErrCode;
	}
    
    /**
     * Sends the same inputs as execute but leaves outErrMsg and outErrCode untouched; only poll
     * fills them.
     */
    public void executeAsync()  throws Exception 
    {
    	service.setInputStr( 0, InLoc );
	    service.setInputStr( 1, InVendno );
	    service.setInputStr( 2, InSupplier );
	    service.setInputStr( 3, InBillto );
	    service.setInputDbl( 4, InChargeqty );
	    service.setInputStr( 5, InQtyUom );
	    service.setInputDbl( 6, InPrice );
	    service.setInputStr( 7, InPriceUom );
	    service.setInputDbl( 8, InExtAmt );
	    service.setInputStr( 9, InStoracct );
	    service.setInputStr( 10, InItem );
	    service.setInputStr( 11, InChrgCode );
	    service.setInputStr( 12, InUomItem );
	    service.setInputStr( 13, InResponsible );
	    service.setInputInt( 14, InLineNo );
	    service.setInputStr( 15, InTranTyp );
	    service.setInputInt( 16, InBillKey );
	    service.setInputInt( 17, InAutoSeq );
	    service.executeAsync();
	}
    
    /**
     * Returns true and leaves the fields unchanged while service.poll() reports true. The first
     * false result copies the code from slot 1 and the message from slot 0 before returning false.
     */
    public boolean poll() throws CFAException
	{
	    if ( service.poll())
	    {
	        return true ;
	    }
	    outErrCode = service.getOutputInt( 1 );
	    outErrMsg = service.getOutputStr( 0 );
   	    return false;
	}
	
}
