/*
 * Wraps the remote ConvertDate service. Two string inputs, inValue and inFormat, go in, and four
 * outputs come back: a date string, a time string, an error code and an error message. The setters
 * only store inputs. execute sends them and reads all four outputs at once, while executeAsync
 * only sends, and poll copies the outputs once the underlying poll returns false.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

public class ConvertDateService extends ServiceProxy {
	private String inValue;
	private String inFormat;
	private String outDate;
	private String outTime;
	private int outErrCode;
	private String outErrMsg;

	protected void init() throws Exception {
		service.init("ConvertDate", 2, 4, 0);
		service.initInParameter(0, "inValue", 1, 24, 0);
		service.initInParameter(1, "inFormat", 1, 24, 0);
		service.initOutParameter(0, "outDate", 1, 8, 0);
		service.initOutParameter(1, "outTime", 1, 8, 0);
		service.initOutParameter(2, "outErrCode", 2, 2, 0);
		service.initOutParameter(3, "outErrMsg", 1, 255, 0);
	}

	// Execute invokes service synchronously
	public void execute() throws Exception {
		service.setInputStr(0, inValue);
		service.setInputStr(1, inFormat);
		service.execute();
		outDate = service.getOutputStr(0);
		outTime = service.getOutputStr(1);
		// outErrCode arrives in the same call as outDate and outTime, so callers can check it
		// before using the two strings.
		outErrCode = service.getOutputInt(2);
		outErrMsg = service.getOutputStr(3);
	}

	// ExecuteAsync invokes service asynchronously
	public void executeAsync() throws Exception {
		service.setInputStr(0, inValue);
		service.setInputStr(1, inFormat);
		service.executeAsync();
	}

	// call this function to Poll for results
	public boolean poll() throws CFAException {
		// A true result returns without reading outputs, so the four getters keep their earlier
		// values, null or 0 before any call, until this returns false.
		if (service.poll())
		return true;
		outDate = service.getOutputStr(0);
		outTime = service.getOutputStr(1);
		outErrCode = service.getOutputInt(2);
		outErrMsg = service.getOutputStr(3);
		return false;
	}

	// set input parameter
	public void setinValue(String val) {
		inValue = val;
	}

	// set input parameter
	public void setinFormat(String val) {
		inFormat = val;
	}

	// get output parameter
	public String getoutDate() {
		return outDate;
	}

	// get output parameter
	public String getoutTime() {
		return outTime;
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
