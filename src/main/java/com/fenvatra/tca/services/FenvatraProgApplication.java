/*
 * Supplies CallSvcService proxies. The getter creates a new one on every call and registers it
 * with this application before returning it.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.ApplicationProxy;

public class FenvatraProgApplication extends ApplicationProxy {

  // Constructor
  public FenvatraProgApplication() {
  }

  // Usage:     CallSvcService service = objectName.getCallSvcService();
    public CallSvcService getCallSvcService() throws Exception { 
       CallSvcService service = new CallSvcService();
       register(service);     
       return service;
    }

}
