/*
 * Stand-in for the report server SDK's logged-on session (see com.crystaldecisions.standin.CmsClient).
 */
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IEnterpriseSession {

	Object getService(String name) throws SDKException;

	Object getService(String server, String name) throws SDKException;

	void logoff();
}
