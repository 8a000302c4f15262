/*
 * Service interface for MainService, offering two ports, SOAP 1.2 and plain SOAP; for each it
 * exposes the endpoint address and returns a MainServiceSoap_PortType proxy, either at the stored
 * address or at a caller-given URL.
 */
package com.fenvatra.clarity.services;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface MainService extends Service {
    public String getMainServiceSoap12Address();

    public com.fenvatra.clarity.services.MainServiceSoap_PortType getMainServiceSoap12() throws ServiceException;

    public com.fenvatra.clarity.services.MainServiceSoap_PortType getMainServiceSoap12(URL portAddress) throws ServiceException;

    public String getMainServiceSoapAddress();

    public com.fenvatra.clarity.services.MainServiceSoap_PortType getMainServiceSoap() throws ServiceException;

    public com.fenvatra.clarity.services.MainServiceSoap_PortType getMainServiceSoap(URL portAddress) throws ServiceException;
}
