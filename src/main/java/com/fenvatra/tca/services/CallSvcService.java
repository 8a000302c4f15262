package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

/**
 * Proxy for the CallSvc service. It has a synchronous call only; errors come back in outErrCode
 * and outErrMsg.
 */
public class CallSvcService extends ServiceProxy {
	private String inLoc;
	private String inProgram;
	private int outErrCode;
	private String outErrMsg;

	protected void init() throws Exception {
		service.init("CallSvc", 2, 2, 0);
		service.initInParameter(0, "inLoc", 1, 3, 0);
		service.initInParameter(1, "inProgram", 1, 12, 0);
		service.initOutParameter(0, "outErrCode", 2, 2, 0);
		service.initOutParameter(1, "outErrMsg", 1, 255, 0);
	}

	// Execute invokes service synchronously
	public void execute() throws Exception {
		service.setInputStr(0, inLoc);
		service.setInputStr(1, inProgram);
		service.execute();
		// The outputs are set only here, so their getters return the last execute's values, or 0
		// and null before any call.
		outErrCode = service.getOutputInt(0);
		outErrMsg = service.getOutputStr(1);
	}

	// asynchronous execution is not supported by this service
	public void executeAsync() throws Exception {
	}

	// call this function to Poll for results
	public boolean poll() throws CFAException {
		// Always false, which a polling loop reads as finished, so such a loop ends at once with
		// no new outputs.
		return false;
	}

	// set input parameter
	public void setinLoc(String val) {
		inLoc = val;
	}

	// set input parameter
	public void setinProgram(String val) {
		inProgram = val;
	}

	// get output parameter
	public int getoutErrCode() {
		return outErrCode;
	}

	// get output parameter
	public String getoutErrMsg() {
		return outErrMsg;
	}

}
