/*
 * Wraps the remote PollFtpService call, which takes a partner string and a property-file string
 * and returns an error code and message. The inputs are set through setters and pushed into slots
 * 0 and 1 by either execute, which then reads the outputs, or executeAsync, which only starts the
 * call. After an async start, poll is called until it returns false, at which point the outputs
 * are copied into the fields.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

/**
This is the proxy bean for the PollFtpService remote service.
*/
public class PollFtpServiceService extends ServiceProxy
{
  private String inPartner;
  private String inPropFile;
  private int outErrCode;
  private String outErrMsg;

  protected void init() throws Exception
  {
    service.init("PollFtpService", 2, 2, 0);

    service.initInParameter(0, "inPartner", 1, 9, 0);
    service.initInParameter(1, "inPropFile", 1, 255, 0);

    service.initOutParameter(0, "outErrCode", 2, 2, 0);
    service.initOutParameter(1, "outErrMsg", 1, 255, 0);
  }

  public void execute() throws Exception
  {
    service.setInputStr(0, inPartner);
    service.setInputStr(1, inPropFile);

    service.execute();

    outErrCode = service.getOutputInt(0);
    outErrMsg = service.getOutputStr(1);
  }

  public void executeAsync() throws Exception
  {
    service.setInputStr(0, inPartner);
    service.setInputStr(1, inPropFile);

    // Outputs are not read here; the fields keep their earlier values, or 0 and null on a fresh
    // instance, until poll returns false.
    service.executeAsync();
  }

  public boolean poll() throws CFAException
  {
    if (service.poll()) return true;

    outErrCode = service.getOutputInt(0);
    outErrMsg = service.getOutputStr(1);

    return false;
  }

  public void setinPartner(String val)
  {
    inPartner = val;
  }
  public void setinPropFile(String val)
  {
    inPropFile = val;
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
