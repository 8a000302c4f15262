package com.fenvatra.tca.services;

import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

/**
 * Proxy for the LLGetDetail service. execute returns the error outputs, then fetch walks the
 * returned rows one at a time.
 */
public class LLGetDetailService extends ServiceProxy {
	private String inLocation;
	private int inLoad;
	private int outErrCode;
	private String outErrMsg;
	private String leanLoad;
	private int poNumber;
	private int scheduleDt;
	private String scheduleTm;
	private int checkinDt;
	private String checkinTm;
	private int checkoutDt;
	private String checkoutTm;
	private String custpoNumber;
	private int origDueDt;

	protected void init() throws Exception {
		// The last count, 10, matches the result parameters declared below, which describe each
		// fetched row rather than a single output.
		service.init("LLGetDetail", 2, 2, 10);
		service.initInParameter(0, "inLocation", 1, 3, 0);
		service.initInParameter(1, "inLoad", 2, 9, 0);
		service.initOutParameter(0, "outErrCode", 2, 2, 0);
		service.initOutParameter(1, "outErrMsg", 1, 255, 0);
		service.initResultParameter(0, "leanLoad", 1, 10, 0);
		service.initResultParameter(1, "poNumber", 2, 9, 0);
		service.initResultParameter(2, "scheduleDt", 2, 8, 0);
		service.initResultParameter(3, "scheduleTm", 1, 4, 0);
		service.initResultParameter(4, "checkinDt", 2, 8, 0);
		service.initResultParameter(5, "checkinTm", 1, 4, 0);
		service.initResultParameter(6, "checkoutDt", 2, 8, 0);
		service.initResultParameter(7, "checkoutTm", 1, 4, 0);
		service.initResultParameter(8, "custpoNumber", 1, 20, 0);
		service.initResultParameter(9, "origDueDt", 2, 8, 0);
	}

	// Execute invokes service synchronously
	public void execute() throws Exception {
		service.setInputStr(0, inLocation);
		service.setInputInt(1, inLoad);
		service.execute();
		// Only the error outputs are read here; the row fields stay unchanged until fetch is
		// called.
		outErrCode = service.getOutputInt(0);
		outErrMsg = service.getOutputStr(1);
	}

	// Fetch method must be called in a loop. Each time it is called, another row is returned 
	public boolean fetch() throws Exception {
		// When no row is left, fetch returns false and the row fields keep the last row's values.
		// Check the return value before using them.
		boolean more = service.fetch();
		if (more) {
			// The indexes 0 to 9 must match the result parameter indexes in init.
			leanLoad = service.getResultStr(0);
			poNumber = service.getResultInt(1);
			scheduleDt = service.getResultInt(2);
			scheduleTm = service.getResultStr(3);
			checkinDt = service.getResultInt(4);
			checkinTm = service.getResultStr(5);
			checkoutDt = service.getResultInt(6);
			checkoutTm = service.getResultStr(7);
			custpoNumber = service.getResultStr(8);
			origDueDt = service.getResultInt(9);
		}
		return more;
	}

	// asynchronous execution is not supported by this service
	public void executeAsync() throws Exception {
	}

	// call this function to Poll for results
	public boolean poll() throws CFAException {
		// Always false and executeAsync does nothing, so rows are only ever reached through
		// execute followed by fetch.
		return false;
	}

	// set input parameter
	public void setinLocation(String val) {
		inLocation = val;
	}

	// set input parameter
	public void setinLoad(int val) {
		inLoad = val;
	}

	// get output parameter
	public int getoutErrCode() {
		return outErrCode;
	}

	// get output parameter
	public String getoutErrMsg() {
		return outErrMsg;
	}

	// get result parameter
	public String getleanLoad() {
		return leanLoad;
	}

	// get result parameter
	public int getpoNumber() {
		return poNumber;
	}

	// get result parameter
	public int getscheduleDt() {
		return scheduleDt;
	}

	// get result parameter
	public String getscheduleTm() {
		return scheduleTm;
	}

	// get result parameter
	public int getcheckinDt() {
		return checkinDt;
	}

	// get result parameter
	public String getcheckinTm() {
		return checkinTm;
	}

	// get result parameter
	public int getcheckoutDt() {
		return checkoutDt;
	}

	// get result parameter
	public String getcheckoutTm() {
		return checkoutTm;
	}

	// get result parameter
	public String getcustpoNumber() {
		return custpoNumber;
	}

	// get result parameter
	public int getorigDueDt() {
		return origDueDt;
	}

}
