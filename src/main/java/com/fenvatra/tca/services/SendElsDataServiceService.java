/*
 * Wraps the remote SendElsDataService call, which takes a single data-file string and returns an
 * error code and message. The input is sent to slot 0 by execute or executeAsync. execute fills
 * the output fields directly; after executeAsync, poll fills them once it returns false.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

/**
This is the proxy bean for the SendElsDataService remote service.
*/
public class SendElsDataServiceService extends ServiceProxy
{
  private String inDataFile;
  private int outErrCode;
  private String outErrMsg;

  protected void init() throws Exception
  {
    service.init("SendElsDataService", 1, 2, 0);

    service.initInParameter(0, "inDataFile", 1, 255, 0);

    service.initOutParameter(0, "outErrCode", 2, 2, 0);
    service.initOutParameter(1, "outErrMsg", 1, 255, 0);
  }

  public void execute() throws Exception
  {
    service.setInputStr(0, inDataFile);

    service.execute();

    outErrCode = service.getOutputInt(0);
    outErrMsg = service.getOutputStr(1);
  }

  public void executeAsync() throws Exception
  {
    service.setInputStr(0, inDataFile);

    service.executeAsync();
  }

  public boolean poll() throws CFAException
  {
    // Returning true here means the outputs were not read yet, so the getters still return the
    // previous call's values.
    if (service.poll()) return true;

    outErrCode = service.getOutputInt(0);
    outErrMsg = service.getOutputStr(1);

    return false;
  }

  public void setinDataFile(String val)
  {
    inDataFile = val;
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
