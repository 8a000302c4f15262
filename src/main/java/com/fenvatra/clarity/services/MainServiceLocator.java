/*
 * Axis client service that hands out MainServiceSoap_PortType proxies for two ports, building
 * MainServiceSoap12Stub for SOAP 1.2 and MainServiceSoap_BindingStub for plain SOAP. Each port
 * keeps its own endpoint address and WSDD service name in mutable fields. The no-argument getters
 * parse the stored address and delegate to the URL overloads, which create the stub and set its
 * port name, so an address change affects only stubs fetched afterwards. getPort and
 * setEndpointAddress dispatch by port local name onto these same fields, and getPorts lists both
 * port QNames.
 */
package com.fenvatra.clarity.services;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class MainServiceLocator extends Service implements MainService {

    public MainServiceLocator() {
    }


    public MainServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public MainServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for MainServiceSoap12
    private String MainServiceSoap12_address = "http://localhost/clarityreplenish/Services/MainService.asmx";

    public String getMainServiceSoap12Address() {
        return MainServiceSoap12_address;
    }

    // The WSDD service name defaults to the port name.
    private String MainServiceSoap12WSDDServiceName = "MainServiceSoap12";

    public String getMainServiceSoap12WSDDServiceName() {
        return MainServiceSoap12WSDDServiceName;
    }

    public void setMainServiceSoap12WSDDServiceName(String name) {
        MainServiceSoap12WSDDServiceName = name;
    }

    public com.fenvatra.clarity.services.MainServiceSoap_PortType getMainServiceSoap12() throws ServiceException {
       URL endpoint;
        try {
            endpoint = new URL(MainServiceSoap12_address);
        }
        catch (MalformedURLException e) {
            // A malformed stored address is reported as a ServiceException wrapping the
            // MalformedURLException.
            throw new ServiceException(e);
        }
        return getMainServiceSoap12(endpoint);
    }

    public com.fenvatra.clarity.services.MainServiceSoap_PortType getMainServiceSoap12(URL portAddress) throws ServiceException {
        try {
            MainServiceSoap12Stub _stub = new MainServiceSoap12Stub(portAddress, this);
            _stub.setPortName(getMainServiceSoap12WSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            // An AxisFault while constructing the stub returns null rather than throwing, so
            // callers must check for null before calling updateOrderInformation or
            // updateItemSellingPrice.
            return null;
        }
    }

    public void setMainServiceSoap12EndpointAddress(String address) {
        MainServiceSoap12_address = address;
    }


    // Use to get a proxy class for MainServiceSoap
    private String MainServiceSoap_address = "http://localhost/clarityreplenish/Services/MainService.asmx";

    public String getMainServiceSoapAddress() {
        return MainServiceSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private String MainServiceSoapWSDDServiceName = "MainServiceSoap";

    public String getMainServiceSoapWSDDServiceName() {
        return MainServiceSoapWSDDServiceName;
    }

    public void setMainServiceSoapWSDDServiceName(String name) {
        MainServiceSoapWSDDServiceName = name;
    }

    public com.fenvatra.clarity.services.MainServiceSoap_PortType getMainServiceSoap() throws ServiceException {
       URL endpoint;
        try {
            endpoint = new URL(MainServiceSoap_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getMainServiceSoap(endpoint);
    }

    public com.fenvatra.clarity.services.MainServiceSoap_PortType getMainServiceSoap(URL portAddress) throws ServiceException {
        try {
            MainServiceSoap_BindingStub _stub = new MainServiceSoap_BindingStub(portAddress, this);
            _stub.setPortName(getMainServiceSoapWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    public void setMainServiceSoapEndpointAddress(String address) {
        MainServiceSoap_address = address;
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Any interface assignable to MainServiceSoap_PortType gets the SOAP 1.2 stub at
            // MainServiceSoap12_address, whatever the plain SOAP address holds.
            if (MainServiceSoap_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                MainServiceSoap12Stub _stub = new MainServiceSoap12Stub(new URL(MainServiceSoap12_address), this);
                _stub.setPortName(getMainServiceSoap12WSDDServiceName());
                return _stub;
            }
            if (MainServiceSoap_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                MainServiceSoap_BindingStub _stub = new MainServiceSoap_BindingStub(new URL(MainServiceSoap_address), this);
                _stub.setPortName(getMainServiceSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            // Any failure while building the stub, including a malformed URL or an AxisFault,
            // becomes a ServiceException.
            throw new ServiceException(t);
        }
        // Reached when the interface is not assignable to MainServiceSoap_PortType.
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        // Matching uses only the local part, so the namespace of portName is ignored;
        // "MainServiceSoap12" selects the SOAP 1.2 stub through getMainServiceSoap12().
        String inputPortName = portName.getLocalPart();
        if ("MainServiceSoap12".equals(inputPortName)) {
            return getMainServiceSoap12();
        }
        else if ("MainServiceSoap".equals(inputPortName)) {
            return getMainServiceSoap();
        }
        else  {
            // For other names the interface lookup supplies the SOAP 1.2 stub, whose port name is
            // then replaced by the given QName.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("http://tempuri.org/", "MainService");
    }

    private HashSet ports = null;

    public Iterator getPorts() {
        // Created once on first call; HashSet iteration order is unspecified, so callers cannot
        // rely on which port comes first.
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("http://tempuri.org/", "MainServiceSoap12"));
            ports.add(new QName("http://tempuri.org/", "MainServiceSoap"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(String portName, String address) throws ServiceException {
        
// Case-sensitive exact match; any other name, including null, throws ServiceException.
if ("MainServiceSoap12".equals(portName)) {
            setMainServiceSoap12EndpointAddress(address);
        }
        else 
if ("MainServiceSoap".equals(portName)) {
            setMainServiceSoapEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // Only the local part is forwarded, so the namespace is ignored.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
