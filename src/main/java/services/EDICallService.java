/*
 * Wraps a remote call named EDICall: callers set two input strings, run execute, then read the
 * error code and message it stores.
 */
package services;

import com.transoft.cfa.ServiceProxy;

public class EDICallService extends ServiceProxy
{
   private String inFile;

   private String inLoc;

   private int outErrCode;

   private String outErrMsg;

   protected void init() throws Exception
   {
      // Declares the input and output slots by index, and execute reads and writes through those
      // same indexes.
      service.init("EDICall", 2, 2, 0);
      service.initInParameter(0, "inFile", 1, 200, 0);
      service.initInParameter(1, "inLoc", 1, 3, 0);
      service.initOutParameter(0, "outErrCode", 2, 2, 0);
      service.initOutParameter(1, "outErrMsg", 1, 255, 0);
   }

   public void execute() throws Exception
   {
      service.setInputStr(0, inFile);
      service.setInputStr(1, inLoc);

      // Inputs are pushed before this call and outputs read after it, so the getters return
      // defaults until execute has run.
      service.execute();

      outErrCode = service.getOutputInt(0);
      outErrMsg = service.getOutputStr(1);
   }

   public void setinFile(String val)
   {
      inFile = val;
   }

   public void setinLoc(String val)
   {
      inLoc = val;
   }

   public int getoutErrCode()
   {
      return outErrCode;
   }

   public String getoutErrMsg()
   {
      return outErrMsg;
   }

   public void executeAsync() throws Exception
   {
   }

   public boolean poll() throws com.transoft.cfa.CFAException
   {
      return false;
   }
}
