/*
 * Hands out ELSCallService proxies. Each getter call builds a new instance and registers it with
 * this application before returning it.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.ApplicationProxy;

public class FenvatraELSApplication extends ApplicationProxy {

  // Constructor
  public FenvatraELSApplication() {
  }

  // Usage:     ELSCallService service = objectName.getELSCallService();
    public ELSCallService getELSCallService() throws Exception { 
       ELSCallService service = new ELSCallService();
       register(service);     
       return service;
    }

}
