/*
 * Service interface for the erpflatfile web service, offering two ports, SOAP 1.2 and plain SOAP,
 * each readable as an address string or fetched as an ErpflatfileSoap proxy.
 */
package com.fenvatra.clarity.services;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface Erpflatfile extends Service {
	public	String geterpflatfileSoap12Address();

	public ErpflatfileSoap geterpflatfileSoap12() throws ServiceException;

	public ErpflatfileSoap geterpflatfileSoap12(URL portAddress) throws ServiceException;

	public String geterpflatfileSoapAddress();

	public ErpflatfileSoap geterpflatfileSoap() throws ServiceException;

	public ErpflatfileSoap geterpflatfileSoap(URL portAddress) throws ServiceException;

}
