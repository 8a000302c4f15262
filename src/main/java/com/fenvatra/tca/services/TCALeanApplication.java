/*
 * Builds proxy objects for three of the remote services and registers each with this application
 * through register before handing it back. Every getter call creates and registers a new instance
 * rather than reusing one.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.ApplicationProxy;

/**
This is the proxy bean for the TCALean remote application.
*/
public class TCALeanApplication extends ApplicationProxy
{
  public LLPutPlanService getLLPutPlanService() throws Exception
  {
    LLPutPlanService bs = new LLPutPlanService();
    register(bs);
    return bs;
  }
  public LLGetDetailService getLLGetDetailService() throws Exception
  {
    LLGetDetailService bs = new LLGetDetailService();
    register(bs);
    return bs;
  }
  public LLGetOpenPOsService getLLGetOpenPOsService() throws Exception
  {
    LLGetOpenPOsService bs = new LLGetOpenPOsService();
    register(bs);
    return bs;
  }
}
