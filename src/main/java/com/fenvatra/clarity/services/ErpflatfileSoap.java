/*
 * Remote port interface: startImport sends a flag and a user name and returns a string.
 */
package com.fenvatra.clarity.services;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ErpflatfileSoap extends Remote {

	String  startImport(boolean input,String userName) throws RemoteException;
	
	


}
