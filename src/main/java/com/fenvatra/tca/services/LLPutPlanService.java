/*
 * Sends two strings, inLeanLoad and inOrderList, to the remote LLPutPlan call and keeps the
 * returned error code and message. Callers set both inputs through the setters, call execute, then
 * read the outputs with the getters.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

/**
This is the proxy bean for the LLPutPlan remote service.
*/
public class LLPutPlanService extends ServiceProxy
{
  private String inLeanLoad;
  private String inOrderList;
  private int outErrCode;
  private String outErrMsg;

  protected void init() throws Exception
  {
    // The three counts match the declarations below: two in-parameters, two out-parameters and no
    // result columns. Changing a declaration means changing its count and the matching setInputStr
    // or getOutput index in execute.
    service.init("LLPutPlan", 2, 2, 0);

    service.initInParameter(0, "inLeanLoad", 1, 10, 0);
    service.initInParameter(1, "inOrderList", 1, 255, 0);

    service.initOutParameter(0, "outErrCode", 2, 2, 0);
    service.initOutParameter(1, "outErrMsg", 1, 255, 0);
  }

  public void execute() throws Exception
  {
    service.setInputStr(0, inLeanLoad);
    service.setInputStr(1, inOrderList);

    service.execute();

    outErrCode = service.getOutputInt(0);
    outErrMsg = service.getOutputStr(1);
  }

  public void setinLeanLoad(String val)
  {
    inLeanLoad = val;
  }
  public void setinOrderList(String val)
  {
    inOrderList = val;
  }
  public int getoutErrCode()
  {
    return outErrCode;
  }
  public String getoutErrMsg()
  {
    return outErrMsg;
  }
  public void executeAsync() throws Exception {}
  public boolean poll() throws CFAException
  {
    return false;
  }
}
