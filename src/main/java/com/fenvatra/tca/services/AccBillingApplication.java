/*
 * Factory for the three AccrueBill service proxies. Each getter builds a new proxy, passes it to
 * the inherited register method and returns it, so every call gives a separate instance. Any
 * exception from construction or from register reaches the caller.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.ApplicationProxy;

public class AccBillingApplication  extends ApplicationProxy {

	/**
     * Constructs an instance of the AccBillingApplication class.
     *
 
     */
    public AccBillingApplication() {
		
	}
    
    public AccrueBillAddHdrService getAccrueBillAddHdrService() throws Exception {
		AccrueBillAddHdrService service = new AccrueBillAddHdrService();
		register( service );
		return service;
	}
    public AccrueBillAddDetailService getAccrueBillAddDetailService() throws Exception {
		AccrueBillAddDetailService service = new AccrueBillAddDetailService();
		register( service );
		return service;
	}
    public AccrueBillFinalizeBillService getAccrueBillFinalizeBillService() throws Exception {
		AccrueBillFinalizeBillService service = new AccrueBillFinalizeBillService();
		register( service );
		return service;
	}
}
