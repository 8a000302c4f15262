/*
 * Stand-in for the report server SDK's entry point: its session manager logs on to the stand-in
 * report server (com.crystaldecisions.standin.ReportServer) named by the CMS name "host:port".
 */
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.standin.CmsClient;

public class CrystalEnterprise {

	public static ISessionMgr getSessionMgr() {
		return CmsClient::new;
	}
}
