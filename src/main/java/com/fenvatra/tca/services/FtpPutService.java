/*
 * Wraps the remote FtpPut service. The setters store five string inputs: a file name, partner,
 * site id, duns value and file type. execute or executeAsync sends them by index, and the service
 * answers with an error code and a message. The synchronous path reads both outputs right after
 * execute, while the asynchronous path leaves them to poll, which copies them only after the
 * underlying poll returns false.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

public class FtpPutService extends ServiceProxy {
	private String inFileName;
	private String inPartner;
	private String inSiteId;
	private String inDuns;
	private String inFileType;
	private int outErrCode;
	private String outErrMsg;

	protected void init() throws Exception {
		// The counts 5 and 2 match the declarations below, and no result parameters are declared
		// alongside the trailing 0.
		service.init("FtpPut", 5, 2, 0);
		service.initInParameter(0, "inFileName", 1, 200, 0);
		service.initInParameter(1, "inPartner", 1, 9, 0);
		service.initInParameter(2, "inSiteId", 1, 10, 0);
		service.initInParameter(3, "inDuns", 1, 25, 0);
		service.initInParameter(4, "inFileType", 1, 10, 0);
		service.initOutParameter(0, "outErrCode", 2, 2, 0);
		service.initOutParameter(1, "outErrMsg", 1, 255, 0);
	}

	// Execute invokes service synchronously
	public void execute() throws Exception {
		service.setInputStr(0, inFileName);
		service.setInputStr(1, inPartner);
		service.setInputStr(2, inSiteId);
		service.setInputStr(3, inDuns);
		service.setInputStr(4, inFileType);
		service.execute();
		outErrCode = service.getOutputInt(0);
		outErrMsg = service.getOutputStr(1);
	}

	// ExecuteAsync invokes service asynchronously
	public void executeAsync() throws Exception {
		service.setInputStr(0, inFileName);
		service.setInputStr(1, inPartner);
		service.setInputStr(2, inSiteId);
		service.setInputStr(3, inDuns);
		service.setInputStr(4, inFileType);
		service.executeAsync();
	}

	// call this function to Poll for results
	public boolean poll() throws CFAException {
		// Callers repeat poll while it returns true. Until it returns false, outErrCode and
		// outErrMsg keep either their defaults, 0 and null, or the values from the previous call.
		if (service.poll())
		return true;
		outErrCode = service.getOutputInt(0);
		outErrMsg = service.getOutputStr(1);
		return false;
	}

	// set input parameter
	public void setinFileName(String val) {
		inFileName = val;
	}

	// set input parameter
	public void setinPartner(String val) {
		inPartner = val;
	}

	// set input parameter
	public void setinSiteId(String val) {
		inSiteId = val;
	}

	// set input parameter
	public void setinDuns(String val) {
		inDuns = val;
	}

	// set input parameter
	public void setinFileType(String val) {
		inFileType = val;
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
