/*
 * Wraps the remote LLGetOpenPOs call, which takes no inputs and returns an error code and message
 * plus rows of two result columns. A caller runs execute, reads the error code and message, then
 * calls fetch repeatedly. Each true return from fetch loads the next row's location and poNumber
 * into fields that the getters read. The slot indices declared in init are the ones execute and
 * fetch read, so they must change together.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

/**
This is the proxy bean for the LLGetOpenPOs remote service.
*/
public class LLGetOpenPOsService extends ServiceProxy
{
  private int outErrCode;
  private String outErrMsg;
  private String location;
  private int poNumber;

  protected void init() throws Exception
  {
    service.init("LLGetOpenPOs", 0, 2, 2);

    service.initOutParameter(0, "outErrCode", 2, 2, 0);
    service.initOutParameter(1, "outErrMsg", 1, 255, 0);

    service.initResultParameter(0, "location", 1, 3, 0);
    service.initResultParameter(1, "poNumber", 2, 9, 0);
  }

  public void execute() throws Exception
  {
    service.execute();

    outErrCode = service.getOutputInt(0);
    outErrMsg = service.getOutputStr(1);
  }

  public boolean fetch() throws Exception
  {
    boolean fetchStatus = service.fetch();

    // When fetch returns false the fields keep the previous row's values, so stop reading rows at
    // the first false.
    if (fetchStatus)
    {
        location = service.getResultStr(0);
        poNumber = service.getResultInt(1);
    }

    return fetchStatus;
  }

  public int getoutErrCode()
  {
    return outErrCode;
  }
  public String getoutErrMsg()
  {
    return outErrMsg;
  }
  public String getlocation()
  {
    return location;
  }
  public int getpoNumber()
  {
    return poNumber;
  }
  public void executeAsync() throws Exception {}
  public boolean poll() throws CFAException
  {
    return false;
  }
}
