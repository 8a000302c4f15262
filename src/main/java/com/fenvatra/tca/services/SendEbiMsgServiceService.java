/*
 * Wraps the remote SendEbiMsgService call, which takes an event name, a properties string and a
 * payload and returns an error code and message. Inputs go into slots 0 to 2 through setInputStr
 * in both execute and executeAsync. execute copies the outputs immediately; after executeAsync the
 * caller polls until poll returns false.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

/**
This is the proxy bean for the SendEbiMsgService remote service.
*/
public class SendEbiMsgServiceService extends ServiceProxy
{
  private String inEvent;
  private String inProperties;
  private String inPayload;
  private int outErrCode;
  private String outErrMsg;

  protected void init() throws Exception
  {
    service.init("SendEbiMsgService", 3, 2, 0);

    service.initInParameter(0, "inEvent", 1, 100, 0);
    service.initInParameter(1, "inProperties", 1, 1024, 0);
    service.initInParameter(2, "inPayload", 1, 2048, 0);

    service.initOutParameter(0, "outErrCode", 2, 2, 0);
    service.initOutParameter(1, "outErrMsg", 1, 255, 0);
  }

  public void execute() throws Exception
  {
    service.setInputStr(0, inEvent);
    service.setInputStr(1, inProperties);
    service.setInputStr(2, inPayload);

    service.execute();

    outErrCode = service.getOutputInt(0);
    outErrMsg = service.getOutputStr(1);
  }

  public void executeAsync() throws Exception
  {
    service.setInputStr(0, inEvent);
    service.setInputStr(1, inProperties);
    service.setInputStr(2, inPayload);

    service.executeAsync();
  }

  public boolean poll() throws CFAException
  {
    // A true result from service.poll() is passed through with the fields unchanged. Only on false
    // are the error code and message refreshed, so a loop such as while (poll()) {} leaves the
    // outputs ready to read.
    if (service.poll()) return true;

    outErrCode = service.getOutputInt(0);
    outErrMsg = service.getOutputStr(1);

    return false;
  }

  public void setinEvent(String val)
  {
    inEvent = val;
  }
  public void setinProperties(String val)
  {
    inProperties = val;
  }
  public void setinPayload(String val)
  {
    inPayload = val;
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
