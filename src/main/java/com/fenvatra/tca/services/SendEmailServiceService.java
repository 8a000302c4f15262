/*
 * Wraps the remote SendEmailService call, which takes a recipient address, sender, subject, body
 * and attachment list as five strings and returns an error code and message. Each setter only
 * stores its value, and execute and executeAsync both push all five into slots 0 to 4 in the order
 * declared in init. Adding or reordering a field therefore means editing init, both send methods
 * and the in-parameter count together. Outputs appear after execute returns, or after poll returns
 * false following executeAsync.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

/**
This is the proxy bean for the SendEmailService remote service.
*/
public class SendEmailServiceService extends ServiceProxy
{
  private String inToAddress;
  private String inFrom;
  private String inSubject;
  private String inBody;
  private String inAttachments;
  private int outErrCode;
  private String outErrMsg;

  protected void init() throws Exception
  {
    // Five in-parameters and two out-parameters, with no result columns.
    service.init("SendEmailService", 5, 2, 0);

    service.initInParameter(0, "inToAddress", 1, 512, 0);
    service.initInParameter(1, "inFrom", 1, 512, 0);
    service.initInParameter(2, "inSubject", 1, 128, 0);
    service.initInParameter(3, "inBody", 1, 2048, 0);
    service.initInParameter(4, "inAttachments", 1, 2048, 0);

    service.initOutParameter(0, "outErrCode", 2, 2, 0);
    service.initOutParameter(1, "outErrMsg", 1, 255, 0);
  }

  public void execute() throws Exception
  {
    service.setInputStr(0, inToAddress);
    service.setInputStr(1, inFrom);
    service.setInputStr(2, inSubject);
    service.setInputStr(3, inBody);
    service.setInputStr(4, inAttachments);

    service.execute();

    outErrCode = service.getOutputInt(0);
    outErrMsg = service.getOutputStr(1);
  }

  public void executeAsync() throws Exception
  {
    // Repeats the same five setInputStr calls as execute so an asynchronous send carries the same
    // inputs; the two lists must stay identical.
    service.setInputStr(0, inToAddress);
    service.setInputStr(1, inFrom);
    service.setInputStr(2, inSubject);
    service.setInputStr(3, inBody);
    service.setInputStr(4, inAttachments);

    service.executeAsync();
  }

  public boolean poll() throws CFAException
  {
    if (service.poll()) return true;

    outErrCode = service.getOutputInt(0);
    outErrMsg = service.getOutputStr(1);

    return false;
  }

  public void setinToAddress(String val)
  {
    inToAddress = val;
  }
  public void setinFrom(String val)
  {
    inFrom = val;
  }
  public void setinSubject(String val)
  {
    inSubject = val;
  }
  public void setinBody(String val)
  {
    inBody = val;
  }
  public void setinAttachments(String val)
  {
    inAttachments = val;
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
