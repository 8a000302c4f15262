/*
 * Wraps the remote UpdatePOService call, which takes sixteen values describing one purchase-order
 * line and returns an error code and message. The inputs are eleven strings, three ints and two
 * doubles. Values are stored by setters and sent only when execute runs, each through the setInput
 * method that matches its Java type. execute then reads the two outputs into fields for the
 * getters.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

/**
This is the proxy bean for the UpdatePOService remote service.
*/
public class UpdatePOServiceService extends ServiceProxy
{
  private String inorderseqid;
  private String orderponumber;
  private String origorderdate;
  private String orderrcptdate;
  private String comments;
  private int lineitemnum;
  private String itemnumber;
  private String dest;
  private String sourcenumber;
  private String srcshippoint;
  private double originalcost;
  private double currentcost;
  private int origorderqty;
  private int quantityopen;
  private String receiptdate;
  private String linecomments;
  private int outErrCode;
  private String outErrMsg;

  protected void init() throws Exception
  {
    // Sixteen in-parameters in slots 0 to 15 and two out-parameters; the first count must equal
    // the number of initInParameter calls below.
    service.init("UpdatePOService", 16, 2, 0);

    service.initInParameter(0, "inorderseqid", 1, 10, 0);
    service.initInParameter(1, "orderponumber", 1, 20, 0);
    service.initInParameter(2, "origorderdate", 1, 14, 0);
    service.initInParameter(3, "orderrcptdate", 1, 14, 0);
    service.initInParameter(4, "comments", 1, 128, 0);
    service.initInParameter(5, "lineitemnum", 2, 4, 0);
    service.initInParameter(6, "itemnumber", 1, 22, 0);
    service.initInParameter(7, "dest", 1, 3, 0);
    service.initInParameter(8, "sourcenumber", 1, 22, 0);
    service.initInParameter(9, "srcshippoint", 1, 22, 0);
    service.initInParameter(10, "originalcost", 2, 12, 4);
    service.initInParameter(11, "currentcost", 2, 12, 4);
    service.initInParameter(12, "origorderqty", 2, 5, 0);
    service.initInParameter(13, "quantityopen", 2, 5, 0);
    service.initInParameter(14, "receiptdate", 1, 14, 0);
    service.initInParameter(15, "linecomments", 1, 128, 0);

    service.initOutParameter(0, "outErrCode", 2, 2, 0);
    service.initOutParameter(1, "outErrMsg", 1, 255, 0);
  }

  public void execute() throws Exception
  {
    // Slot indices here must match init position for position. For example, setoriginalcost(12.5)
    // stores 12.5, and this method passes it as slot 10 through setInputDbl, the slot init
    // declares as originalcost.
    service.setInputStr(0, inorderseqid);
    service.setInputStr(1, orderponumber);
    service.setInputStr(2, origorderdate);
    service.setInputStr(3, orderrcptdate);
    service.setInputStr(4, comments);
    // Numeric fields are primitives, so one never set is sent as 0, or 0.0 for the costs, rather
    // than being left out. lineitemnum, origorderqty and quantityopen go through setInputInt, and
    // the two costs go through setInputDbl.
    service.setInputInt(5, lineitemnum);
    service.setInputStr(6, itemnumber);
    service.setInputStr(7, dest);
    service.setInputStr(8, sourcenumber);
    service.setInputStr(9, srcshippoint);
    service.setInputDbl(10, originalcost);
    service.setInputDbl(11, currentcost);
    service.setInputInt(12, origorderqty);
    service.setInputInt(13, quantityopen);
    service.setInputStr(14, receiptdate);
    service.setInputStr(15, linecomments);

    service.execute();

    // outErrCode and outErrMsg keep the values of the latest execute; before the first call they
    // read 0 and null.
    outErrCode = service.getOutputInt(0);
    outErrMsg = service.getOutputStr(1);
  }

  public void setinorderseqid(String val)
  {
    inorderseqid = val;
  }
  public void setorderponumber(String val)
  {
    orderponumber = val;
  }
  public void setorigorderdate(String val)
  {
    origorderdate = val;
  }
  public void setorderrcptdate(String val)
  {
    orderrcptdate = val;
  }
  public void setcomments(String val)
  {
    comments = val;
  }
  public void setlineitemnum(int val)
  {
    lineitemnum = val;
  }
  public void setitemnumber(String val)
  {
    itemnumber = val;
  }
  public void setdest(String val)
  {
    dest = val;
  }
  public void setsourcenumber(String val)
  {
    sourcenumber = val;
  }
  public void setsrcshippoint(String val)
  {
    srcshippoint = val;
  }
  public void setoriginalcost(double val)
  {
    originalcost = val;
  }
  public void setcurrentcost(double val)
  {
    currentcost = val;
  }
  public void setorigorderqty(int val)
  {
    origorderqty = val;
  }
  public void setquantityopen(int val)
  {
    quantityopen = val;
  }
  public void setreceiptdate(String val)
  {
    receiptdate = val;
  }
  public void setlinecomments(String val)
  {
    linecomments = val;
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
