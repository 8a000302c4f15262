/*
 * Stand-in for the scheduling of a report server object. Status 1 is a finished run, 3 a failed one.
 */
package com.crystaldecisions.sdk.occa.infostore;

public interface ISchedulingInfo {

	void setType(int type);

	void setRightNow(boolean rightNow);

	int getStatus();

	String getErrorMessage();
}
