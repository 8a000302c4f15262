/*
 * Wraps the remote AccrueBill.AddHdr call, which has ten inputs and three outputs: OutBillKey,
 * outErrCode and outErrMsg. Inputs are set through the setters and sent either by execute, which
 * reads the outputs at once, or by executeAsync followed by poll until it returns false.
 * OutBillKey is an int, the same type that the bill key setters of AccrueBillAddDetailService and
 * AccrueBillFinalizeBillService take.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

public class AccrueBillAddHdrService extends ServiceProxy  {

	private int inEffDt;
	private String inCustRef;
	private String inCustPo;
	private String inLoc;
	private String inRefSrc;
	private int inRef;
	private int inPO;
	private int inPOLoad;
	private int inLoadKey;
	private int InInvoice;
	private int OutBillKey;
	private int outErrCode;
	private String outErrMsg;
	
	
	/**
     * Constructs an instance of the AccrueBillAddHdrService class.
     *
 
     */
    public AccrueBillAddHdrService() {
	}
    
    /**
     * Slot indices here must match those used in execute, executeAsync and poll. inEffDt is the
     * only slot declared with 3 as its second number, yet it is sent with setInputInt like the
     * slots declared with 2.
     */
    protected void init()  throws Exception {
		service.init( "AccrueBill.AddHdr", 10, 3, 0);        
		service.initInParameter( 0, "inEffDt", 3, 8, 0);
		service.initInParameter( 1, "inCustRef", 1, 24, 0);
		service.initInParameter( 2, "inCustPo", 1, 24, 0);
		service.initInParameter( 3, "inLoc", 1, 3, 0);
		service.initInParameter( 4, "inRefSrc", 1, 2, 0);
		service.initInParameter( 5, "inRef", 2, 9, 0);
		service.initInParameter( 6, "inPO", 2, 9, 0);
		service.initInParameter( 7, "inPOLoad", 2, 9, 0);
		service.initInParameter( 8, "inLoadKey", 2, 9, 0);
		service.initInParameter( 9, "InInvoice", 2, 9, 0);
		service.initOutParameter(0, "OutBillKey",2, 9, 0);
		service.initOutParameter(1, "outErrCode",2, 2, 0);
		service.initOutParameter(2, "outErrMsg",1, 255, 0);
	}
   
    public void execute()  throws Exception 
    {
    	// Fields whose setters were never called are sent as their defaults: 0 for the int slots
    	// and null for the string slots.
    	service.setInputInt( 0, inEffDt );
	    service.setInputStr( 1, inCustRef );
	    service.setInputStr( 2, inCustPo );
	    service.setInputStr( 3, inLoc );
	    service.setInputStr( 4, inRefSrc );
	    service.setInputInt( 5, inRef );
	    service.setInputInt( 6, inPO );
	    service.setInputInt( 7, inPOLoad );
	    service.setInputInt( 8, inLoadKey );
	    service.setInputInt( 9, InInvoice );
	    service.execute();
	    OutBillKey = service.getOutputInt( 0 );
	    outErrCode = service.getOutputInt( 1 );
	    outErrMsg = service.getOutputStr( 2 );
	}
    
    public void setinEffDt( int val )
	{
		inEffDt = val;
	}
    
    public void setinCustRef( String val )
	{
    	inCustRef = val;
	}
    
    public void setinCustPo( String val )
	{
    	inCustPo = val;
	}
    
    public void setinLoc( String val )
	{
    	inLoc = val;
	}
    
    public void setinRefSrc( String val )
	{
    	inRefSrc = val;
	}
	
    public void setinRef( int val )
	{
    	inRef = val;
	}
    
     public void setinPO( int val )
	{
    	inPO = val;
	}

	public void setinPOLoad( int val )
	{
		inPOLoad = val;
	}

	public void setinLoadKey( int val )
	{
		inLoadKey = val;
	}

	public void setInInvoice( int val )
	{
		InInvoice = val;
	}

	public int  getOutBillKey( )
	{
		return OutBillKey;
	}

	public int getoutErrCode( )
	{
		return outErrCode;
	}
    
    public String getoutErrMsg( )
	{
		return outErrMsg;
	}
    
    public void executeAsync()  throws Exception 
    {
    	service.setInputInt( 0, inEffDt );
    	service.setInputStr( 1, inCustRef );
    	service.setInputStr( 2, inCustPo );
    	service.setInputStr( 3, inLoc );
    	service.setInputStr( 4, inRefSrc );
    	service.setInputInt( 5, inRef );
    	service.setInputInt( 6, inPO );
    	service.setInputInt( 7, inPOLoad );
    	service.setInputInt( 8, inLoadKey );
    	service.setInputInt( 9, InInvoice );
	    service.executeAsync();
	}
    
    /**
     * Nothing is read while service.poll() returns true. Once it returns false, OutBillKey,
     * outErrCode and outErrMsg are copied from slots 0, 1 and 2.
     */
    public boolean poll() throws CFAException
	{
	    if ( service.poll())
	    {
	        return true ;
	    }
	    OutBillKey = service.getOutputInt( 0 );
	    outErrCode = service.getOutputInt( 1 );
	    outErrMsg = service.getOutputStr( 2 );
   	    return false;
	}
		
}
