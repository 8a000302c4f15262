/*
 * Stand-in for the report server SDK's session manager (see CrystalEnterprise).
 */
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

public interface ISessionMgr {

	IEnterpriseSession logon(String user, String password, String cms, String authentication) throws SDKException;
}
