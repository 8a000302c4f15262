/*
 * Runs the remote LoadElsGoalInfo call, which takes no inputs, either blocking through execute or
 * started by executeAsync and then checked with poll. Both paths copy the same two outputs, error
 * code and message, into the fields the getters return.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

/**
This is the proxy bean for the LoadElsGoalInfo remote service.
*/
public class LoadElsGoalInfoService extends ServiceProxy
{
  private int outErrCode;
  private String outErrMsg;

  protected void init() throws Exception
  {
    service.init("LoadElsGoalInfo", 0, 2, 0);

    service.initOutParameter(0, "outErrCode", 2, 2, 0);
    service.initOutParameter(1, "outErrMsg", 1, 255, 0);
  }

  public void execute() throws Exception
  {
    service.execute();

    outErrCode = service.getOutputInt(0);
    outErrMsg = service.getOutputStr(1);
  }

  public void executeAsync() throws Exception
  {
    service.executeAsync();
  }

  public boolean poll() throws CFAException
  {
    // While service.poll() returns true this returns true and leaves the fields alone. The first
    // false copies the outputs, so read the getters only after poll returns false.
    if (service.poll()) return true;

    outErrCode = service.getOutputInt(0);
    outErrMsg = service.getOutputStr(1);

    return false;
  }

  public int getoutErrCode()
  {
    return outErrCode;
  }
  public String getoutErrMsg()
  {
    return outErrMsg;
  }
}
