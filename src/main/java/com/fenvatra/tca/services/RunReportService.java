/*
 * Wraps the remote RunReport call, which takes six strings (a report name, its parent folder,
 * parameters, an output filename, recipients and a from address) and returns an error code and
 * message. Each input is set through its own setter and held until execute or executeAsync copies
 * all six into slots 0 to 5 in declaration order. execute reads the outputs straight away. After
 * executeAsync, poll must be called until it returns false before the getters hold the outputs.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

/**
This is the proxy bean for the RunReport remote service.
*/
public class RunReportService extends ServiceProxy
{
  private String name;
  private String parentFolder;
  private String params;
  private String filename;
  private String recipients;
  private String fromaddress;
  private int outErrCode;
  private String outErrMsg;

  protected void init() throws Exception
  {
    // Six in-parameters, two out-parameters and no result columns, matching the declarations that
    // follow.
    service.init("RunReport", 6, 2, 0);

    service.initInParameter(0, "name", 1, 100, 0);
    service.initInParameter(1, "parentFolder", 1, 100, 0);
    service.initInParameter(2, "params", 1, 255, 0);
    service.initInParameter(3, "filename", 1, 100, 0);
    service.initInParameter(4, "recipients", 1, 255, 0);
    service.initInParameter(5, "fromaddress", 1, 50, 0);

    service.initOutParameter(0, "outErrCode", 2, 2, 0);
    service.initOutParameter(1, "outErrMsg", 1, 255, 0);
  }

  public void execute() throws Exception
  {
    // Setters only store values, so any input never set is passed to setInputStr as null. A value
    // set after execute has no effect until the next execute or executeAsync.
    service.setInputStr(0, name);
    service.setInputStr(1, parentFolder);
    service.setInputStr(2, params);
    service.setInputStr(3, filename);
    service.setInputStr(4, recipients);
    service.setInputStr(5, fromaddress);

    service.execute();

    outErrCode = service.getOutputInt(0);
    outErrMsg = service.getOutputStr(1);
  }

  public void executeAsync() throws Exception
  {
    service.setInputStr(0, name);
    service.setInputStr(1, parentFolder);
    service.setInputStr(2, params);
    service.setInputStr(3, filename);
    service.setInputStr(4, recipients);
    service.setInputStr(5, fromaddress);

    service.executeAsync();
  }

  public boolean poll() throws CFAException
  {
    if (service.poll()) return true;

    outErrCode = service.getOutputInt(0);
    outErrMsg = service.getOutputStr(1);

    return false;
  }

  public void setname(String val)
  {
    name = val;
  }
  public void setparentFolder(String val)
  {
    parentFolder = val;
  }
  public void setparams(String val)
  {
    params = val;
  }
  public void setfilename(String val)
  {
    filename = val;
  }
  public void setrecipients(String val)
  {
    recipients = val;
  }
  public void setfromaddress(String val)
  {
    fromaddress = val;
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
