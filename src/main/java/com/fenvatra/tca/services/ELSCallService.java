package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

/**
 * Proxy for the ELSCall service. It has a synchronous call only; errors come back in outErrCode
 * and outErrMsg.
 */
public class ELSCallService extends ServiceProxy {
	private String inFile;
	private String inLoc;
	private int outErrCode;
	private String outErrMsg;

	protected void init() throws Exception {
		service.init("ELSCall", 2, 2, 0);
		service.initInParameter(0, "inFile", 1, 200, 0);
		service.initInParameter(1, "inLoc", 1, 3, 0);
		service.initOutParameter(0, "outErrCode", 2, 2, 0);
		service.initOutParameter(1, "outErrMsg", 1, 255, 0);
	}

	// Execute invokes service synchronously
	public void execute() throws Exception {
		service.setInputStr(0, inFile);
		service.setInputStr(1, inLoc);
		service.execute();
		// The outputs are set only here; before any execute they are 0 and null.
		outErrCode = service.getOutputInt(0);
		outErrMsg = service.getOutputStr(1);
	}

	// asynchronous execution is not supported by this service
	public void executeAsync() throws Exception {
	}

	// call this function to Poll for results
	public boolean poll() throws CFAException {
		// Always false, so a polling loop ends at once and the outputs are not refreshed.
		return false;
	}

	// set input parameter
	public void setinFile(String val) {
		inFile = val;
	}

	// set input parameter
	public void setinLoc(String val) {
		inLoc = val;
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
