/*
 * Wraps the remote AccrueBill.FinalizeBill call, which takes InLoc, InBillkey and InAmount and
 * returns OutErrMsg and OutErrCode. execute sends the inputs and reads both outputs at once.
 * executeAsync only sends them, and poll fills OutErrMsg and OutErrCode once service.poll()
 * returns false.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

public class AccrueBillFinalizeBillService extends ServiceProxy  {

	private String InLoc;
	private int InBillkey;
	private double InAmount;
	private String OutErrMsg;
	private int OutErrCode;

	/**
     * Constructs an instance of the AccrueBillFinalizeBillService class.
     *
 
     */
    public AccrueBillFinalizeBillService() {
	}
    
    /**
     * Output slot 0 is OutErrMsg and slot 1 is OutErrCode, the order in which execute and poll
     * read them. InAmount is the only input sent as a double.
     */
    protected void init()  throws Exception {
		service.init( "AccrueBill.FinalizeBill", 3, 2, 0);        
		service.initInParameter( 0, "InLoc", 1, 3, 0);
		service.initInParameter( 1, "InBillkey", 2, 9, 0);
		service.initInParameter( 2, "InAmount", 2, 9, 2);
		service.initOutParameter(0, "OutErrMsg",1, 255, 0);
		service.initOutParameter(1, "OutErrCode",2, 2, 0);
	}
   
    public void execute()  throws Exception 
    {
    	service.setInputStr( 0, InLoc );
	    service.setInputInt( 1, InBillkey );
	    service.setInputDbl( 2, InAmount );
	    service.execute();
	    OutErrMsg = service.getOutputStr( 0 );
	    OutErrCode = service.getOutputInt( 1 );
	}
    
    public boolean poll() throws CFAException
	{
	    if ( service.poll())
	    {
	        return true ;
	    }
	    OutErrCode = service.getOutputInt( 1 );
	    OutErrMsg = service.getOutputStr( 0 );
   	    return false;
	}
    
    public void setInLoc( String val )
	{
		InLoc = val;
	}
    
    public void setInBillkey( int val )
	{
		InBillkey = val;
	}
    
    public void setInAmount( double val )
	{
		InAmount = val;
	}
    
    public String getOutErrMsg( )
	{
		return OutErrMsg;
	}

	public int getOutErrCode( )
	{
		return OutErrCode;
	}
    
    /**
     * The output fields keep their earlier values until poll returns false.
     */
    public void executeAsync()  throws Exception 
    {
    	service.setInputStr( 0, InLoc );
	    service.setInputInt( 1, InBillkey );
	    service.setInputDbl( 2, InAmount );
	    service.executeAsync();
	}
	
}
