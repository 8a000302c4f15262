/*
 * Wraps the remote RunCustomCommand call: a command string and a parameter string go in, and a
 * return string plus an error code and message come back. execute sends the inputs and copies all
 * three outputs at once. executeAsync only sends them and leaves the copying to poll.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

/**
This is the proxy bean for the RunCustomCommand remote service.
*/
public class RunCustomCommandService extends ServiceProxy
{
  private String inCommand;
  private String inParams;
  private String outReturn;
  private int outErrCode;
  private String outErrMsg;

  protected void init() throws Exception
  {
    service.init("RunCustomCommand", 2, 3, 0);

    service.initInParameter(0, "inCommand", 1, 10, 0);
    service.initInParameter(1, "inParams", 1, 100, 0);

    // outReturn takes out-slot 0, so the error code and message sit at 1 and 2, unlike the other
    // proxies where the error code is slot 0. The getOutput calls in execute and poll use the same
    // shifted indices.
    service.initOutParameter(0, "outReturn", 1, 255, 0);
    service.initOutParameter(1, "outErrCode", 2, 2, 0);
    service.initOutParameter(2, "outErrMsg", 1, 255, 0);
  }

  public void execute() throws Exception
  {
    service.setInputStr(0, inCommand);
    service.setInputStr(1, inParams);

    service.execute();

    outReturn = service.getOutputStr(0);
    outErrCode = service.getOutputInt(1);
    outErrMsg = service.getOutputStr(2);
  }

  public void executeAsync() throws Exception
  {
    service.setInputStr(0, inCommand);
    service.setInputStr(1, inParams);

    service.executeAsync();
  }

  public boolean poll() throws CFAException
  {
    // Returns true without touching the fields while service.poll() does; on false it copies
    // outReturn, outErrCode and outErrMsg in one step.
    if (service.poll()) return true;

    outReturn = service.getOutputStr(0);
    outErrCode = service.getOutputInt(1);
    outErrMsg = service.getOutputStr(2);

    return false;
  }

  public void setinCommand(String val)
  {
    inCommand = val;
  }
  public void setinParams(String val)
  {
    inParams = val;
  }
  public String getoutReturn()
  {
    return outReturn;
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
