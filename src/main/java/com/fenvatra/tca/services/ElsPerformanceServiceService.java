/*
 * Wraps the remote ElsPerformanceService call. It sends a location and a user and receives six
 * outputs: a last-time string, a one-character string, two decimal values, an error code and an
 * error message. init declares them by index, and execute sends the inputs and copies all six
 * outputs by those same indices. executeAsync only sends, leaving poll to copy the outputs once
 * the underlying poll returns false.
 */
package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

public class ElsPerformanceServiceService extends ServiceProxy {
	private String inlocation;
	private String inUser;
	private String outLastTime;
	private String outUserDef;
	private double outPerformance;
	private double outUtilization;
	private int outErrCode;
	private String outErrMsg;

	protected void init() throws Exception {
		service.init("ElsPerformanceService", 2, 6, 0);
		service.initInParameter(0, "inlocation", 1, 3, 0);
		service.initInParameter(1, "inUser", 1, 12, 0);
		service.initOutParameter(0, "outLastTime", 1, 24, 0);
		service.initOutParameter(1, "outUserDef", 1, 1, 0);
		// The two double outputs are the only parameters here with a nonzero fifth argument, and
		// they are read back with getOutputDbl.
		service.initOutParameter(2, "outPerformance", 2, 4, 2);
		service.initOutParameter(3, "outUtilization", 2, 3, 2);
		service.initOutParameter(4, "outErrCode", 2, 2, 0);
		service.initOutParameter(5, "outErrMsg", 1, 255, 0);
	}

	// Execute invokes service synchronously
	public void execute() throws Exception {
		service.setInputStr(0, inlocation);
		service.setInputStr(1, inUser);
		service.execute();
		outLastTime = service.getOutputStr(0);
		outUserDef = service.getOutputStr(1);
		outPerformance = service.getOutputDbl(2);
		outUtilization = service.getOutputDbl(3);
		// Indices 4 and 5 must stay aligned with init, or the code and message would land in the
		// wrong fields.
		outErrCode = service.getOutputInt(4);
		outErrMsg = service.getOutputStr(5);
	}

	// ExecuteAsync invokes service asynchronously
	public void executeAsync() throws Exception {
		service.setInputStr(0, inlocation);
		service.setInputStr(1, inUser);
		service.executeAsync();
	}

	// call this function to Poll for results
	public boolean poll() throws CFAException {
		// While the underlying poll returns true nothing is copied, so all six getters keep
		// earlier values, null or 0 before any call.
		if (service.poll())
		return true;
		outLastTime = service.getOutputStr(0);
		outUserDef = service.getOutputStr(1);
		outPerformance = service.getOutputDbl(2);
		outUtilization = service.getOutputDbl(3);
		outErrCode = service.getOutputInt(4);
		outErrMsg = service.getOutputStr(5);
		return false;
	}

	// set input parameter
	public void setinlocation(String val) {
		inlocation = val;
	}

	// set input parameter
	public void setinUser(String val) {
		inUser = val;
	}

	// get output parameter
	public String getoutLastTime() {
		return outLastTime;
	}

	// get output parameter
	public String getoutUserDef() {
		return outUserDef;
	}

	// get output parameter
	public double getoutPerformance() {
		return outPerformance;
	}

	// get output parameter
	public double getoutUtilization() {
		return outUtilization;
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
