/*
 * Supplies AddPOService proxies, creating and registering a new instance on each getter call, so
 * callers never share input fields.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.ApplicationProxy;

public class FenvatraPurchApplication extends ApplicationProxy {

  // Constructor
  public FenvatraPurchApplication() {
  }

  // Usage:     AddPOService service = objectName.getAddPOService();
    public AddPOService getAddPOService() throws Exception { 
       AddPOService service = new AddPOService();
       register(service);     
       return service;
    }

}
