/*
 * Wraps a single BOE logon. The four-argument constructor gets a session from the SDK session
 * manager and marks the object logged on. getSession hands that session out, and disconnect logs
 * it off once and clears the flag. The no-argument constructor leaves the session null and
 * isLoggedOn false.
 */
package com.fenvatra.boe;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.ISessionMgr;

/**
 * Class to make connection with BOE
 */
public class BOEConnectionThread  {
    
    private boolean isLoggedOn = false;
    private IEnterpriseSession enterpriseSession;
    
    public BOEConnectionThread(){
        
    }
    //Method to create enterprise session using logon details
    public BOEConnectionThread(String user, String pass, String server, String authType) throws SDKException {
        try {
            ISessionMgr sessionMgr = CrystalEnterprise.getSessionMgr();
            enterpriseSession = sessionMgr.logon(user, pass, server, authType);
            isLoggedOn = true;
            System.out.println("Connection made to BOE.");
        } catch (SDKException sdke) {
            sdke.printStackTrace();
            throw sdke;
        }
    }
    //Method to return enterprise session
    public IEnterpriseSession getSession() {
        return enterpriseSession;
    }
    //Method to disconnect connection with BOE
    public void disconnect() {
        // The flag guard makes repeated calls harmless: a second disconnect, or one on an object
        // built with the no-argument constructor, skips logoff on a null or already ended session.
        if (isLoggedOn()) {
            System.out.println("logging off of BOE.");
            enterpriseSession.logoff();
            isLoggedOn = false;
        }
    }
    public boolean isLoggedOn() {
        return isLoggedOn;
    }
}
