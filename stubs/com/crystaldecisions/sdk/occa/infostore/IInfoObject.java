/*
 * Stand-in for the report server SDK's folder, report or report instance (see
 * com.crystaldecisions.standin.InfoObject).
 */
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IInfoObject {

	int getID();

	String getTitle();

	IInfoObject getParent() throws SDKException;

	IProperties properties();

	ISchedulingInfo getSchedulingInfo();
}
